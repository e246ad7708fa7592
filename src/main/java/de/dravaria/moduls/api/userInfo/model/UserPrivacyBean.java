/*
 * Plain bean of three privacy flags for nickname, birthday and name, each a package-visible
 * boolean with a getter and setter; flags never set read as false.
 */
package de.dravaria.moduls.api.userInfo.model;

public class UserPrivacyBean {
    boolean nickName;
    boolean birthday;
    boolean name;

    public boolean isNickName() {
        return nickName;
    }

    public void setNickName(boolean nickName) {
        this.nickName = nickName;
    }

    public boolean isBirthday() {
        return birthday;
    }

    public void setBirthday(boolean birthday) {
        this.birthday = birthday;
    }

    public boolean isName() {
        return name;
    }

    public void setName(boolean name) {
        this.name = name;
    }
}
