/*
 * Holds an e-mail registration request that the caller fills only through setters, including a
 * nested first and last name. With no getters, nothing reads the values back except through the
 * fields themselves, so the field names are the keys a reflective serializer would write.
 */
package de.dravaria.moduls.api.regestration.model;

/**
 * An e-mail registration as it is posted to the server.
 */
public class SendDataRegistration {
    private String email;
    private String password;
    private String deviceUDID;
    private UserDetailEntity userDetail;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceUDID(String deviceUDID) {
        this.deviceUDID = deviceUDID;
    }

    public void setUserDetail(UserDetailEntity userDetail) {
        this.userDetail = userDetail;
    }

    /**
     * Name object attached through setUserDetail. If it is never set, the field stays null.
     */
    public static class UserDetailEntity {
        private String firstName;
        private String lastName;

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }
    }
}
