/*
 * A read-only event model. Apart from setId it has only getters. The class and both nested entity
 * classes implement Serializable, so a whole event, with its check-in lists, can go through Java
 * serialization.
 */
package de.dravaria.moduls.events;

import java.io.Serializable;
import java.util.List;

/**
 * An event as the server describes it, with the people checked in to it. Dates are ms since the
 * epoch.
 */
public class EventResponse implements Serializable {
    /**
     * The only field with a setter, so the id can change after the rest has been read in.
     */
    private String id;
    private String locationId;
    private String nameEvent;
    private String description;
    /**
     * The start and end fields are longs and stay 0 when never filled in.
     */
    private long startDate;
    private long endDate;
    private boolean live;
    private boolean wantToGo;
    private boolean checkIn;
    private int peopleUpcoming;
    private int friendsUpcoming;
    /**
     * Its elements are CheckInUsersEntity, which extends CheckInFriendsEntity, so each checked-in
     * user also carries a userId and a first name.
     */
    private List<CheckInUsersEntity> checkInUsers;
    private List<CheckInFriendsEntity> checkInFriends;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getNameEvent() {
        return nameEvent;
    }

    public String getDescription() {
        return description;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isWantToGo() {
        return wantToGo;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public int getPeopleUpcoming() {
        return peopleUpcoming;
    }

    public int getFriendsUpcoming() {
        return friendsUpcoming;
    }

    public List<CheckInUsersEntity> getCheckInUsers() {
        return checkInUsers;
    }

    public List<CheckInFriendsEntity> getCheckInFriends() {
        return checkInFriends;
    }

    /**
     * It must stay Serializable: the lists above are serialized with the event, and an element
     * class that is not Serializable would throw NotSerializableException.
     */
    public static class CheckInFriendsEntity implements Serializable {
        private String userId;
        private String firstname;

        public String getUserId() {
            return userId;
        }

        public String getFirstname() {
            return firstname;
        }
    }

    /**
     * It is Serializable through its superclass and adds the last name and the gender.
     */
    public static class CheckInUsersEntity extends CheckInFriendsEntity {
        private String lastname;
        private String gender;

        public String getLastname() {
            return lastname;
        }

        public String getGender() {
            return gender;
        }
    }
}
