/*
 * The contract for fetching events: fetchEvents takes a View that is told when loading starts and
 * completes, and that receives either the event list or an error code and message.
 */
package com.belneno.gov.ae.events;

import java.util.List;

public interface EventsPresenter {

    void fetchEvents(View view);

    interface View {

        void onEventsFetched(List<Events> events);

        void onEventsFetchFailed(int errorCode, String message);

        void onEventFetchStarted();

        void onEventFetchCompleted();

    }
}
