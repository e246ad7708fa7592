package de.dravaria.moduls.api.getPlaces.model;

import de.dravaria.moduls.clubs.model.PlaceResponse;
import de.dravaria.moduls.events.EventResponse;

import java.util.List;

/**
 * A club with its running and coming events, as the nearby search and the place request answer.
 */
public class NearbyResponse extends PlaceResponse {
    private boolean favorite;
    private int favoriteCount;
    private Object openState;
    private List<EventsBean> activeEvents;
    private List<EventsBean> eventsUpcoming;
    /**
     * Whether the club's row shows its events; kept by the list only.
     */
    private transient boolean visible;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public Object getOpenState() {
        return openState;
    }

    public List<EventsBean> getActiveEvents() {
        return activeEvents;
    }

    public List<EventsBean> getEventsUpcoming() {
        return eventsUpcoming;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static class EventsBean extends EventResponse {
        private String eventId;

        public String getEventId() {
            return eventId;
        }
    }
}
