package de.dravaria.moduls.contacts.utils;

import de.dravaria.moduls.contacts.model.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the contacts whose first name starts with the given letter, ignoring case.
 */
public class AlphabetFilter {

    public static List<Friend> nameFilter(List<Friend> friends, String character) {
        List<Friend> result = new ArrayList<>();
        for (Friend friend : friends) {
            if (friend.getName() != null && friend.getName().toLowerCase().startsWith(character.toLowerCase())) {
                result.add(friend);
            }
        }
        return result;
    }
}
