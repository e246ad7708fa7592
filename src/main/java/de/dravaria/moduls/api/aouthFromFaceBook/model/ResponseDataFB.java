/*
 * Filled through setters only and never read back by any method. With a field-based serializer
 * such as Gson, the field names become the JSON keys of the posted body.
 */
package de.dravaria.moduls.api.aouthFromFaceBook.model;

/**
 * The registration of a Facebook user as it is posted to the server.
 */
public class ResponseDataFB {
    private String email;
    private String deviceUDID;
    /**
     * The nested profile part: names, gender and the Facebook id.
     */
    private UserDetailEntity userDetail;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDeviceUDID(String deviceUDID) {
        this.deviceUDID = deviceUDID;
    }

    public void setUserDetail(UserDetailEntity userDetail) {
        this.userDetail = userDetail;
    }

    public static class UserDetailEntity {
        private String firstName;
        private String lastName;
        private String gender;
        /**
         * A long, matching the type of UserInfoFromServerFB.getId.
         */
        private long facebookId;

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setFacebookId(long facebookId) {
            this.facebookId = facebookId;
        }
    }
}
