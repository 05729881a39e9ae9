/*
 * Contract between the profile screen and its presenter: the screen calls fetch or upload passing
 * itself as View, and the presenter reports start, result, failure and completion through View's
 * callbacks.
 */
package com.belneno.gov.ae.profile;

public interface ProfilePresenter {

    void fetchProfileDetails(View view);

    UserProfile getUserProfile();

    void uploadProfilePic(UserProfile userProfile, View view);


    public interface View {

        void onProfileFetchStarted();

        void onProfileFetched(UserProfile userProfile);

        void onProfileFetchFailed(int errorCode, String errorMessage);

        void onProfileFetchCompleted();

        void onProfilePicUploadStarted();

        void onProfilePicUploaded(UserProfile userProfile, String msg);

        void onProfilePicUploadFailed(int errorCode, String errorMessage);

    }
}
