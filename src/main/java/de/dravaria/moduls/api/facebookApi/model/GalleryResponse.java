package de.dravaria.moduls.api.facebookApi.model;

import java.util.List;

/**
 * Graph API answer of /me/photos/uploaded; url is filled in by the client once it is looked up.
 */
public class GalleryResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
