/*
 * Keeps only data.url from the JSON. If the data object is missing, getData() returns null.
 */
package de.dravaria.moduls.api.facebookApi.model;

/**
 * Graph API answer of /{photo-id}/picture?redirect=false.
 */
public class PictureResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
