package de.dravaria.moduls.meet.model;

import com.orm.SugarRecord;

/**
 * A user who wants to meet the current user at an event (from the meetMeEvent push). Sugar ORM
 * keeps it in the columns USER_ID, EVENT_ID and CURRENT_USER_ID, which callers query by name.
 */
public class MeetMeUser extends SugarRecord {
    String userId;
    String eventId;
    String currentUserId;

    public MeetMeUser() {
    }

    public MeetMeUser(String userId, String eventId, String currentUserId) {
        this.userId = userId;
        this.eventId = eventId;
        this.currentUserId = currentUserId;
    }
}
