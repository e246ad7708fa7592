/*
 * A read-only model of one page of events: data lists the events, and paging.next points to the
 * following page. Each event nests a place, the place nests a location, and the location holds its
 * coordinates. PaginationModel has the same shape under Bean names, so code that walks all pages
 * handles two sets of types.
 */
package de.dravaria.moduls.eventloader;

import java.util.List;

/**
 * The first page of the user's events from the Graph API (/me/events).
 */
public class ModelShortInfoEvent {
    private List<DataEntity> data;
    /**
     * Its next value is the address that the following page, read as PaginationModel, is fetched
     * from.
     */
    private PagingEntity paging;

    public List<DataEntity> getData() {
        return data;
    }

    public PagingEntity getPaging() {
        return paging;
    }

    public static class PagingEntity {
        private String next;

        public String getNext() {
            return next;
        }
    }

    public static class DataEntity {
        private String id;
        private String name;
        private String description;
        /**
         * Both times stay as the raw text received, while SendEventInfo takes longs, so they must
         * be parsed into numbers before sending.
         */
        private String start_time;
        private String end_time;
        /**
         * Reading a coordinate goes three levels deep: getPlace().getLocation().getLatitude().
         */
        private PlaceEntity place;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public PlaceEntity getPlace() {
            return place;
        }

        public static class PlaceEntity {
            private String id;
            private String name;
            private LocationEntity location;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public LocationEntity getLocation() {
                return location;
            }

            public static class LocationEntity {
                /**
                 * A coordinate that is never filled in keeps Java's default of 0.0.
                 */
                private double latitude;
                private double longitude;

                public double getLatitude() {
                    return latitude;
                }

                public double getLongitude() {
                    return longitude;
                }
            }
        }
    }
}
