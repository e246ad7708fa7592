/*
 * Callback passing an integer type together with a user info model.
 */
package de.dravaria.interfaces;

import de.dravaria.moduls.profil.model.UserInfoModel;

public interface OnUserInfoType {
    public void onUserInfoType(int type, UserInfoModel userInfoModel);

}
