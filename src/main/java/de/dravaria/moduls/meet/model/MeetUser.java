package de.dravaria.moduls.meet.model;

import com.orm.SugarRecord;

/**
 * A user the current user met ("MEET") or sent a MegaMeet ("MEGA_MEET") at an event. Sugar ORM
 * keeps it in the columns USER_ID, TYPE, EVENT_ID and CURRENT_USER_ID, which callers query by
 * name.
 */
public class MeetUser extends SugarRecord {
    String userId;
    String type;
    String eventId;
    String currentUserId;

    public MeetUser() {
    }

    public MeetUser(String userId, String type, String eventId, String currentUserId) {
        this.userId = userId;
        this.type = type;
        this.eventId = eventId;
        this.currentUserId = currentUserId;
    }

    public String getType() {
        return type;
    }
}
