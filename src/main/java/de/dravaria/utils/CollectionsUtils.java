/*
 * Offers list helpers: printListInfo logs a list's size, and convertTo maps UserEventInfo entries
 * to People.
 */
package de.dravaria.utils;

import android.util.Log;

import de.dravaria.moduls.api.userInfo.model.UserEventInfo;
import de.dravaria.moduls.clubs.model.People;

import java.util.ArrayList;
import java.util.List;

public class CollectionsUtils {
    public static void printListInfo(List<?> list) {
        Log.d(CollectionsUtils.class.getSimpleName(), String.format("Size %d", list.size()));
    }

    public static List<People> convertTo(List<UserEventInfo> users) {
        List<People> upcomingFriends = new ArrayList<>();
        // A null input yields an empty list, never null.
        if (users != null) {
            for (UserEventInfo user : users) {
                // Each People gets the user's first name and id, kept in input order.
                upcomingFriends.add(new People(user.getUserDetail().getFirstName(), user.getId()));

            }
        }
        return  upcomingFriends;
    }
}
