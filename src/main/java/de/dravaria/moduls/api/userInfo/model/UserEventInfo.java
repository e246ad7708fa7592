/*
 * Pairs a user id with the same detail bean that ResponseUserInfo uses, so attendee code can reuse
 * its getters.
 */
package de.dravaria.moduls.api.userInfo.model;

/**
 * A user going to an event.
 */
public class UserEventInfo {
    private String id;
    private ResponseUserInfo.UserDetailBean userDetail;

    public String getId() {
        return id;
    }

    public ResponseUserInfo.UserDetailBean getUserDetail() {
        return userDetail;
    }
}
