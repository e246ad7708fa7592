package de.dravaria.moduls.chats.utils;

import android.widget.Filter;

import de.dravaria.moduls.chats.adapters.ChatAdapter;
import de.dravaria.moduls.chats.model.Friend;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Filters friends by a case-insensitive substring of the first name. An empty constraint restores
 * the full list.
 */
public class ContactsFilter extends Filter {

    private final ChatAdapter adapter;

    private LinkedList<Friend> originalList;
    private List<Friend> filteredList;

    public ContactsFilter(ChatAdapter adapter, List<Friend> mFriends) {
        super();
        this.adapter = adapter;
        // This is a copy taken at construction, so later changes to the caller's list are not seen
        // by the filter.
        this.originalList = new LinkedList<>(mFriends);
        this.filteredList = new ArrayList<>();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Each run fills a new ArrayList and hands it to the adapter, so a later run on the filter
        // thread never changes a list the UI thread still reads. This keeps the ArrayList cast in
        // publishResults valid.
        filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();

        if (constraint.length() == 0 || constraint.toString().isEmpty()) {
            filteredList.addAll(originalList);
        } else {
            // The pattern is trimmed, so " an " matches "Ann".
            final String filterPattern = constraint.toString().toLowerCase().trim();

            for (final Friend user : originalList) {
                if (user.getUserDetail().getFirstName().toLowerCase().contains(filterPattern)) {
                    filteredList.add(user);
                }
            }
        }
        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setmFriends((ArrayList<Friend>) results.values);
        adapter.notifyDataSetChanged();
    }
}
