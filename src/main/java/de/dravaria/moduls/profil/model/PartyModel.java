/*
 * A read-only model of a place: its name, its location id and an upcoming-people count. The nested
 * ActiveEventsBean describes one event with its id, name, start and end.
 */
package de.dravaria.moduls.profil.model;

/**
 * A place with its active events, as the old favourites and parties lists showed them.
 */
public class PartyModel {
    private String name;
    private String locationId;
    /**
     * An int that stays 0 when never filled in.
     */
    private int peopleUpcoming;

    public String getName() {
        return name;
    }

    public String getLocationId() {
        return locationId;
    }

    public int getPeopleUpcoming() {
        return peopleUpcoming;
    }

    public static class ActiveEventsBean {
        private String eventId;
        private String nameEvent;
        /**
         * The start and end values are longs, so they default to 0 when absent.
         */
        private long startDate;
        private long endDate;

        public String getEventId() {
            return eventId;
        }

        public String getNameEvent() {
            return nameEvent;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }
    }
}
