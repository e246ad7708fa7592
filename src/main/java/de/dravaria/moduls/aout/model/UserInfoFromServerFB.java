/*
 * Holds the Facebook profile fields under snake_case names that match the JSON keys, with getters
 * only. It is Serializable, so it can be put into a Bundle or Intent.
 */
package de.dravaria.moduls.aout.model;

import java.io.Serializable;

/**
 * The Facebook profile (Graph /me) of the user signing in.
 */
public class UserInfoFromServerFB implements Serializable {
    /**
     * The Facebook id is a long. ResponseDataFB.UserDetailEntity.setFacebookId takes the same
     * type.
     */
    private long id;
    private String email;
    private String first_name;
    private String last_name;
    private String gender;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getGender() {
        return gender;
    }
}
