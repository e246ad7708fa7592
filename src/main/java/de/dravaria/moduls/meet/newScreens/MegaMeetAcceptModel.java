package de.dravaria.moduls.meet.newScreens;

import com.orm.SugarRecord;

/**
 * Sugar ORM maps mUserId to the column M_USER_ID, which MegaMeetFragment queries by name.
 */
public class MegaMeetAcceptModel extends SugarRecord {
    String mUserId;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }
}
