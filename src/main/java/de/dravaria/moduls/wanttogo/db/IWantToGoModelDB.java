/*
 * Holds an event id with a JSON text as a record stored through Sugar ORM, which maps the two
 * fields to table columns; the class is marked deprecated.
 */
package de.dravaria.moduls.wanttogo.db;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

/**
 * This class use fore cash data from json objects.
 */
@Deprecated
@Keep
public class IWantToGoModelDB extends SugarRecord {
    String eventId;
    String jsonPlaces;

    /**
     * Sugar ORM creates records through this no-argument constructor when reading rows.
     */
    public IWantToGoModelDB() {
    }

    public IWantToGoModelDB(String eventId, String jsonPlaces) {
        this.eventId = eventId;
        this.jsonPlaces = jsonPlaces;
    }

    public String getJsonPlaces() {
        return jsonPlaces;
    }

    public void setJsonPlaces(String jsonPlaces) {
        this.jsonPlaces = jsonPlaces;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
