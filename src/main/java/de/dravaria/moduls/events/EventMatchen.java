/*
 * A read-only model of an event's name with its checked-in users. Each user entry inherits the id,
 * first name, last name and gender from the check-in entity, and adds a list of images.
 */
package de.dravaria.moduls.events;

import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;

import java.util.List;

/**
 * An event with the photos of everyone checked in to it, as the singles screen reads it.
 */
public class EventMatchen {
    private String nameEvent;
    private List<CheckInUsersBean> checkInUsers;

    public String getNameEvent() {
        return nameEvent;
    }

    public List<CheckInUsersBean> getCheckInUsers() {
        return checkInUsers;
    }

    /**
     * EventResponse here is the one in this same package, de.dravaria.moduls.events, not the
     * eventloader class of that name.
     */
    public static class CheckInUsersBean extends EventResponse.CheckInUsersEntity {
        private List<ImagesBean> images;

        public List<ImagesBean> getImages() {
            return images;
        }

        public static class ImagesBean extends ResponseUserInfo.ImagesBean {

            /**
             * This getter and isIsLiked return the same values as the inherited isAvatar and
             * isLiked, only under these names.
             */
            public boolean isIsAvatar() {
                return isAvatar();
            }

            public boolean isIsLiked() {
                return isLiked();
            }
        }
    }
}
