/*
 * Maps a user record from the server into nested beans: counters, free-meet timer state, id lists,
 * images and a detail object. Gson is in use, so each JSON key matches a field name unless
 * @SerializedName says otherwise. Keys that are missing leave the Java defaults: 0 for numbers,
 * false for booleans and null for strings, lists and beans. Only UserDetailBean, its custom
 * properties and the image fields have setters. That lets callers edit those parts in place, while
 * the top-level counters and lists stay read-only.
 */
package de.dravaria.moduls.api.userInfo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user as the server sends it: the signed-in user in full, other users as far as the server
 * shows them.
 */
public class ResponseUserInfo {

    private String id;
    private String email;
    /**
     * The meet and megaMeet counters are primitive ints, so a missing key reads as 0, not null.
     */
    private int meet;
    private int megaMeet;
    /**
     * This is null when the server omits the object, so getFreeMeets() callers must check it
     * before reading the timer.
     */
    private FreeMeetsBean freeMeets;
    private String userStatus;
    /**
     * The friend and blocked-user lists are plain id strings and are null when absent, not empty.
     */
    private List<String> friends;
    private List<String> blockedUsers;
    private List<ImagesBean> images;
    /**
     * This is the only top-level field with a setter, so a caller can swap in an edited detail
     * object while keeping the rest of the record.
     */
    private UserDetailBean userDetail;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public int getMeet() {
        return meet;
    }

    public int getMegaMeet() {
        return megaMeet;
    }

    public FreeMeetsBean getFreeMeets() {
        return freeMeets;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public List<String> getFriends() {
        return friends;
    }

    public List<String> getBlockedUsers() {
        return blockedUsers;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public UserDetailBean getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetailBean userDetail) {
        this.userDetail = userDetail;
    }

    /**
     * Free-meet state. timerDown is a boxed Long so that "no countdown" (null) stays distinct from
     * a value of 0, and timerActive is a separate flag that the server sends.
     */
    public static class FreeMeetsBean {
        private int freeMeets;
        /**
         * When the free-meet countdown ends, in ms since the epoch; null when none runs.
         */
        private Long timerDown;
        private boolean timerActive;

        public int getFreeMeets() {
            return freeMeets;
        }

        public Long getTimerDown() {
            return timerDown;
        }

        public boolean isTimerActive() {
            return timerActive;
        }
    }

    /**
     * Detail shape that UserEventInfo shares, so attendee entries and full user records expose the
     * same getters.
     */
    public static class UserDetailBean {
        private String firstName;
        private String lastName;
        /**
         * ms since the epoch, as a string.
         */
        private String birthday;
        /**
         * Gender and meetType are free strings here; no set of allowed values is enforced in this
         * class.
         */
        private String gender;
        private String meetType;
        private String checkInEvent;
        private String city;
        private String country;
        /**
         * A primitive long, so a user without this id reads as 0, not null.
         */
        private long facebookId;
        private String instagramId;
        /**
         * Height and its search bounds are ints that default to 0 when absent. A 0 can therefore
         * mean "not set" as well as a real value.
         */
        private int userHeight;
        private int heightMin;
        private int heightMax;
        /**
         * The age search bounds are kept as strings, not numbers, so callers must parse them
         * before comparing. An absent bound is null.
         */
        private String minimumAgeFind;
        private String maximumAgeFind;
        private boolean status;
        private List<String> favouriteLocations;
        private List<String> eventAttendees;
        private List<CustomPropertiesBean> customProperties;
        /**
         * Gson takes the key from the field name as written, so the server must send
         * "userPrivacyBean".
         */
        private UserPrivacyBean userPrivacyBean;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getMeetType() {
            return meetType;
        }

        public void setMeetType(String meetType) {
            this.meetType = meetType;
        }

        public String getCheckInEvent() {
            return checkInEvent;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * Country can be written but this class has no getter for it.
         */
        public void setCountry(String country) {
            this.country = country;
        }

        public long getFacebookId() {
            return facebookId;
        }

        public void setFacebookId(long facebookId) {
            this.facebookId = facebookId;
        }

        public String getInstagramId() {
            return instagramId;
        }

        public void setInstagramId(String instagramId) {
            this.instagramId = instagramId;
        }

        public int getUserHeight() {
            return userHeight;
        }

        public void setUserHeight(int userHeight) {
            this.userHeight = userHeight;
        }

        public int getHeightMin() {
            return heightMin;
        }

        public void setHeightMin(int heightMin) {
            this.heightMin = heightMin;
        }

        public int getHeightMax() {
            return heightMax;
        }

        public void setHeightMax(int heightMax) {
            this.heightMax = heightMax;
        }

        public String getMinimumAgeFind() {
            return minimumAgeFind;
        }

        public void setMinimumAgeFind(String minimumAgeFind) {
            this.minimumAgeFind = minimumAgeFind;
        }

        public String getMaximumAgeFind() {
            return maximumAgeFind;
        }

        public void setMaximumAgeFind(String maximumAgeFind) {
            this.maximumAgeFind = maximumAgeFind;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public List<String> getFavouriteLocations() {
            return favouriteLocations;
        }

        public List<String> getEventAttendees() {
            return eventAttendees;
        }

        public List<CustomPropertiesBean> getCustomProperties() {
            return customProperties;
        }

        public void setCustomProperties(List<CustomPropertiesBean> customProperties) {
            this.customProperties = customProperties;
        }

        public UserPrivacyBean getUserPrivacyBean() {
            return userPrivacyBean;
        }

        public void setUserPrivacyBean(UserPrivacyBean userPrivacyBean) {
            this.userPrivacyBean = userPrivacyBean;
        }

        /**
         * One answer to a custom profile property. The answer is held twice, in answerValue and
         * answerValueDe, and is linked by propertyDefinitionId.
         */
        public static class CustomPropertiesBean {
            private String propertyDefinitionId;
            private String answerValue;
            private String answerValueDe;

            public String getPropertyDefinitionId() {
                return propertyDefinitionId;
            }

            public void setPropertyDefinitionId(String propertyDefinitionId) {
                this.propertyDefinitionId = propertyDefinitionId;
            }

            public String getAnswerValue() {
                return answerValue;
            }

            public void setAnswerValue(String answerValue) {
                this.answerValue = answerValue;
            }

            public String getAnswerValueDe() {
                return answerValueDe;
            }

            public void setAnswerValueDe(String answerValueDe) {
                this.answerValueDe = answerValueDe;
            }
        }
    }

    /**
     * A profile picture. likes and liked have setters, so the count and the flag can be changed
     * locally after a like or unlike.
     */
    public static class ImagesBean {
        private String id;
        private String title;
        private String description;
        private int likes;
        private String sourceLink;
        /**
         * A primitive long that reads as 0 when the server omits it.
         */
        private long updatedOn;
        /**
         * These annotations map the JSON keys "isAvatar" and "isLiked" onto plain fields, so the
         * bean getters come out as isAvatar() and isLiked() rather than isIsAvatar().
         */
        @SerializedName("isAvatar")
        private boolean avatar;
        @SerializedName("isLiked")
        private boolean liked;
        // Only the picture in front of the Matchen gallery reacts to taps; not sent or cached.
        private transient boolean enabled;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public String getSourceLink() {
            return sourceLink;
        }

        public void setSourceLink(String sourceLink) {
            this.sourceLink = sourceLink;
        }

        public long getUpdatedOn() {
            return updatedOn;
        }

        public boolean isAvatar() {
            return avatar;
        }

        public void setAvatar(boolean avatar) {
            this.avatar = avatar;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
