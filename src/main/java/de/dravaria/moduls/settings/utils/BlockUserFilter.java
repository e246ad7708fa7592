/*
 * Narrows the users shown by BlockUsersAdapter to those whose "first last" name contains the typed
 * text, ignoring case. The source is a copy of the list given at construction, so every search
 * starts from the full set and not from the adapter's current, possibly already narrowed, list.
 * performFiltering builds the result on the Filter's worker thread, and publishResults hands it to
 * the adapter on the UI thread and redraws.
 */
package de.dravaria.moduls.settings.utils;

import android.widget.Filter;

import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.settings.adapter.BlockUsersAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BlockUserFilter extends Filter {

    private final BlockUsersAdapter adapter;

    private LinkedList<ResponseUserInfo> originalList;

    private List<ResponseUserInfo> filteredList;

    public BlockUserFilter(BlockUsersAdapter adapter, List<ResponseUserInfo> mFriends) {
        super();
        this.adapter = adapter;
        // Copied, so replacing the adapter's list does not shrink the set later searches draw
        // from.
        this.originalList = new LinkedList<>(mFriends);
        this.filteredList = new ArrayList<>();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();

        // An empty query puts every source user back.
        if (constraint.length() == 0 || constraint.toString().isEmpty()) {
            filteredList.addAll(originalList);
        } else {
            // The pattern is lowercased and trimmed, so "  ANN " matches "Anna Berg". Because it
            // is matched against the joined name, "a b" also matches: "anna berg" contains "a b"
            // across the space.
            final String filterPattern = constraint.toString().toLowerCase().trim();

            for (final ResponseUserInfo user : originalList) {
                if ((user.getUserDetail().getFirstName()
                        + " " + user.getUserDetail().getLastName()).toLowerCase().contains(filterPattern)) {
                    filteredList.add(user);
                }
            }
        }
        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The adapter receives this run's own ArrayList; the next run fills a new one, so the list
        // being shown is never changed from the filter's thread. The cast holds because
        // filteredList is always an ArrayList.
        adapter.setFriends((ArrayList<ResponseUserInfo>) results.values);
        adapter.notifyDataSetChanged();
    }
}
