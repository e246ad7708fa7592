/*
 * Sugar ORM record whose only declared column stores one event id as a string.
 */
package de.dravaria.moduls.meet.model;

import com.orm.SugarRecord;

public class MatchenRemovedUserEvent extends SugarRecord {

    String idEvent;

    public String getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(String idEvent) {
        this.idEvent = idEvent;
    }
}
