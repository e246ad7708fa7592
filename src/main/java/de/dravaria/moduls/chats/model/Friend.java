/*
 * A friend entry with an id, a small detail bean and a list of unread messages, and it can be
 * passed as a Serializable. The online status is the only detail field with a setter, so it is the
 * only one changed after parsing.
 */
package de.dravaria.moduls.chats.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A friend (matched user) as the chat screens show them.
 */
public class Friend implements Serializable {
    private String id;
    private UserDetailBean userDetail;
    /**
     * transient, so Java serialization skips it: a Friend copied through a Bundle or Intent
     * arrives with this list null. It can only be set here, and this class has no getter for it.
     */
    private transient LinkedList<ResponseMassagesModel> messagesNoReaded;

    public String getId() {
        return id;
    }

    public UserDetailBean getUserDetail() {
        return userDetail;
    }

    public void setMessagesNoReaded(LinkedList<ResponseMassagesModel> messagesNoReaded) {
        this.messagesNoReaded = messagesNoReaded;
    }

    /**
     * This must implement Serializable too. Otherwise serializing a Friend fails with
     * NotSerializableException when it reaches this field.
     */
    public static class UserDetailBean implements Serializable {
        private String firstName;
        private String checkInEvent;
        /**
         * The online flag that ChatAdapter.updateStatus sets and that picks the row's green or red
         * dot.
         */
        private boolean status;

        public String getFirstName() {
            return firstName;
        }

        public String getCheckInEvent() {
            return checkInEvent;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }
}
