package de.dravaria.moduls.contacts.model;

import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;

import java.util.List;

/**
 * The part of GET /api/users/{me}/friend/{id} that a contact card needs.
 */
public class FriendResponse {
    private List<ResponseUserInfo.ImagesBean> images;
    private ResponseUserInfo.UserDetailBean userDetail;

    public List<ResponseUserInfo.ImagesBean> getImages() {
        return images;
    }

    public ResponseUserInfo.UserDetailBean getUserDetail() {
        return userDetail;
    }
}
