package de.dravaria.moduls.instagram;

/**
 * The signed-in Instagram user, as stored in the settings.
 */
public class UserInstagramm {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
