/*
 * Holds a user shaped like the user-info response, so that check-in users and full user info can
 * be handled as one type. Each of the two pars overloads fills only the id, the image list and the
 * user detail; all other fields keep whatever the setters gave them, or null. The check-in
 * overload builds new image and detail objects field by field. The user-info overload takes the
 * source's own list and detail bean as its getters return them.
 */
package de.dravaria.moduls.meet.model;

import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.events.EventMatchen;

import java.util.ArrayList;
import java.util.List;

public class MathenUserResponse {

    private String id;
    /**
     * The Object-typed fields have no fixed type, and neither pars overload sets them, so a parsed
     * instance leaves them null.
     */
    private Object email;
    private Object enabled;
    private Object createdOn;
    private Object updatedOn;
    private Object activeOn;
    private Object roles;
    private Object devices;
    private Object temporarilyBlocked;
    private Object blockedUsers;
    private ResponseUserInfo.UserDetailBean userDetail;
    private Object userStatus;
    private Object likedUsers;
    private Object friends;
    private Object megaMeetUsers;
    private Object megaMeet;
    private Object meet;
    private List<ResponseUserInfo.ImagesBean> images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getEmail() {
        return email;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    public Object getEnabled() {
        return enabled;
    }

    public void setEnabled(Object enabled) {
        this.enabled = enabled;
    }

    public Object getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Object createdOn) {
        this.createdOn = createdOn;
    }

    public Object getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Object updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Object getActiveOn() {
        return activeOn;
    }

    public void setActiveOn(Object activeOn) {
        this.activeOn = activeOn;
    }

    public Object getRoles() {
        return roles;
    }

    public void setRoles(Object roles) {
        this.roles = roles;
    }

    public Object getDevices() {
        return devices;
    }

    public void setDevices(Object devices) {
        this.devices = devices;
    }

    public Object getTemporarilyBlocked() {
        return temporarilyBlocked;
    }

    public void setTemporarilyBlocked(Object temporarilyBlocked) {
        this.temporarilyBlocked = temporarilyBlocked;
    }

    public Object getBlockedUsers() {
        return blockedUsers;
    }

    public void setBlockedUsers(Object blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public ResponseUserInfo.UserDetailBean getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(ResponseUserInfo.UserDetailBean userDetail) {
        this.userDetail = userDetail;
    }

    public Object getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Object userStatus) {
        this.userStatus = userStatus;
    }

    public Object getLikedUsers() {
        return likedUsers;
    }

    public void setLikedUsers(Object likedUsers) {
        this.likedUsers = likedUsers;
    }

    public Object getFriends() {
        return friends;
    }

    public void setFriends(Object friends) {
        this.friends = friends;
    }

    public Object getMegaMeetUsers() {
        return megaMeetUsers;
    }

    public void setMegaMeetUsers(Object megaMeetUsers) {
        this.megaMeetUsers = megaMeetUsers;
    }

    public Object getMegaMeet() {
        return megaMeet;
    }

    public void setMegaMeet(Object megaMeet) {
        this.megaMeet = megaMeet;
    }

    public Object getMeet() {
        return meet;
    }

    public void setMeet(Object meet) {
        this.meet = meet;
    }

    public List<ResponseUserInfo.ImagesBean> getImages() {
        return images;
    }

    public void setImages(List<ResponseUserInfo.ImagesBean> images) {
        this.images = images;
    }

    /**
     * Converts a check-in user into this shape, overwriting id, images and userDetail. The image
     * list must be non-null, because the loop iterates it directly; an empty list gives an empty
     * images list, not null.
     */
    public void pars(EventMatchen.CheckInUsersBean usersBean){
        setId(usersBean.getUserId());

        List<ResponseUserInfo.ImagesBean> list = new ArrayList<>();
        for (EventMatchen.CheckInUsersBean.ImagesBean imagesBean : usersBean.getImages()) {
            ResponseUserInfo.ImagesBean userInfoImage = new ResponseUserInfo.ImagesBean();
            // The source's boolean getters are named isIsAvatar and isIsLiked; they map onto
            // setAvatar and setLiked of the user-info image.
            userInfoImage.setAvatar(imagesBean.isIsAvatar());
            userInfoImage.setDescription(imagesBean.getDescription());
            userInfoImage.setId(imagesBean.getId());
            userInfoImage.setLikes(imagesBean.getLikes());
            userInfoImage.setSourceLink(imagesBean.getSourceLink());
            userInfoImage.setLiked(imagesBean.isIsLiked());

            list.add(userInfoImage);
        }
        setImages(list);

        // A fresh detail bean gets only first name, last name and gender. Any other detail fields
        // stay at their defaults, because the check-in user supplies nothing more.
        ResponseUserInfo.UserDetailBean bean = new ResponseUserInfo.UserDetailBean();
        bean.setFirstName(usersBean.getFirstname());
        bean.setLastName(usersBean.getLastname());
        bean.setGender(usersBean.getGender());

        setUserDetail(bean);
    }


    /**
     * Copies the three shared fields from a full user-info response. The image list and detail
     * bean are assigned as returned, with no new objects built here, so later changes to them are
     * seen through both objects.
     */
    public void pars(ResponseUserInfo userInfo){
        setId(userInfo.getId());
        setImages(userInfo.getImages());
        setUserDetail(userInfo.getUserDetail());

    }


}
