/*
 * Counts the events in both lists together and treats a null list as empty, so two null lists give
 * 0.
 */
package de.dravaria.moduls.clubs.utils;

import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {
    public static int getEventsSize(List<NearbyResponse.EventsBean> eventsUpcoming,
                                    List<NearbyResponse.EventsBean> activeEvents) {

        List<NearbyResponse.EventsBean> items = new ArrayList<>();

        if (activeEvents != null) {
            items.addAll(activeEvents);
        }
        if (eventsUpcoming != null) {
            items.addAll(eventsUpcoming);
        }
        // The count comes from a combined list, so an event present in both lists is counted
        // twice.
        return items.size();
    }
}
