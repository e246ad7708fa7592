/*
 * A read-only model of each later page of events, shaped like ModelShortInfoEvent: a data list of
 * events, each with a place, location and coordinates, plus paging. Each page's paging.next leads
 * to the page after it, so pages are read one after another by following these addresses.
 */
package de.dravaria.moduls.eventloader;

import java.util.List;

/**
 * A further page of the user's events, fetched from the Graph API's paging.next address.
 */
public class PaginationModel {
    private List<DataBean> data;
    private PagingBean paging;

    public List<DataBean> getData() {
        return data;
    }

    public PagingBean getPaging() {
        return paging;
    }

    public static class PagingBean {
        /**
         * The address of the page after this one, fetched and read as another PaginationModel.
         */
        private String next;

        public String getNext() {
            return next;
        }
    }

    public static class DataBean {
        private String id;
        private String name;
        private String description;
        /**
         * Kept as text, like start_time, so it needs parsing before it fits the long fields of
         * SendEventInfo.
         */
        private String start_time;
        private String end_time;
        /**
         * Nests PlaceBean, which nests LocationBean, so a coordinate is read through
         * getPlace().getLocation().
         */
        private PlaceBean place;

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

        public PlaceBean getPlace() {
            return place;
        }

        public static class PlaceBean {
            private String id;
            private String name;
            private LocationBean location;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public LocationBean getLocation() {
                return location;
            }

            public static class LocationBean {
                /**
                 * A coordinate that is never filled in keeps Java's default of 0.0, and Location
                 * takes it only as text.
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
