package de.dravaria.moduls.api.facebookApi.model;

/**
 * Facebook Graph's reply to /{id}/picture?redirect=false: data.url is the picture's address.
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
