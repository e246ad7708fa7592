package de.dravaria.moduls.meet.model;

import com.orm.SugarRecord;

/**
 * A user the current user rejected ("no thanks") at an event. Sugar ORM keeps it in the columns
 * USER_ID and EVENT_IDS, which callers query by name.
 */
public class MatchenRemovedUser extends SugarRecord {
    String userId;
    String eventIds;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEventIds(String eventIds) {
        this.eventIds = eventIds;
    }
}
