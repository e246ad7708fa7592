/*
 * A plain mutable bean for one contact card: names, birthday, an int party value, a status flag,
 * the enabled flag and a list of images, each set through its own setter with no checks. The int
 * and boolean fields start at Java's defaults of 0 and false until a setter runs.
 */
package de.dravaria.moduls.contacts.model;

import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;

import java.util.List;

/**
 * One match as a contact card. Filled by ContactsLoader from FriendResponse; enabled marks the
 * card the gallery shows in front.
 */
public class Friend {
    private String id;
    /**
     * AlphabetFilter.nameFilter matches on this field alone, ignoring case, and leaves out any
     * contact whose name is null.
     */
    private String name;
    private String lastName;
    private String birthday;
    private int party;
    private boolean status;
    /**
     * Starts false, so no card counts as the front one until a caller sets it.
     */
    private boolean enabled;
    private List<ResponseUserInfo.ImagesBean> images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getParty() {
        return party;
    }

    public void setParty(int party) {
        this.party = party;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setImages(List<ResponseUserInfo.ImagesBean> images) {
        this.images = images;
    }
}
