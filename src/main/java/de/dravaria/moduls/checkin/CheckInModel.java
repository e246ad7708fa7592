package de.dravaria.moduls.checkin;

import com.orm.SugarRecord;

/**
 * A running event the user has been told about; the rows are cleared at check-out.
 */
public class CheckInModel extends SugarRecord {
    String eventId;

    public CheckInModel() {
    }

    public CheckInModel(String eventId) {
        this.eventId = eventId;
    }
}
