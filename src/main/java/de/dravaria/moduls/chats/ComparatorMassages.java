/*
 * Orders messages newest first by comparing their sent times.
 */
package de.dravaria.moduls.chats;

import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;

import java.util.Comparator;
import java.util.Date;

public class ComparatorMassages implements Comparator<ResponseMassagesModelSugar> {

    @Override
    public int compare(ResponseMassagesModelSugar lhs, ResponseMassagesModelSugar rhs) {

        // The right-hand date is compared against the left-hand one, which reverses natural order;
        // for example, a message sent later than another sorts before it.
        Date date1 = new Date(rhs.getSentDate());
        Date date2 = new Date(lhs.getSentDate());
        return date1.compareTo(date2);
    }

    @Override
    public boolean equals(Object object) {
        // Equality is Object identity.
        return super.equals(object);
    }
}
