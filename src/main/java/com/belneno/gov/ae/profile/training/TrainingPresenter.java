package com.belneno.gov.ae.profile.training;

/**
 * Contract between the training screen and the save call. The View is told when the save starts,
 * succeeds, fails and completes.
 */
public interface TrainingPresenter {
    interface View {
        void onTrainingDataUpdated(TrainingDto trainingDto);

        void onTrainingDataUpdateStarted();

        void onTrainingDataUpdateCompleted();

        /**
         * Codes used by the implementation: 102 means no connectivity, 101 a transport failure, -1
         * an unusable or rejected response.
         */
        void onTrainingUpdateFailed(TrainingDto trainingDto, int errorCode, String errorMessage);
    }

    /**
     * api call to create a training entry
     *
     * @param trainingDto training data to send
     */

    void updateTraining(TrainingDto trainingDto, View mListener);
}
