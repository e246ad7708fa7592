// Stand-in for Google Places' SupportPlaceAutocompleteFragment
// (com.google.android.gms.location.places.ui): a search box (id place_autocomplete_search_input)
// that suggests the cities of Place.cities() matching what is typed; a tap on it lists them all.
// Picking one tells the PlaceSelectionListener.
package com.google.android.gms.location.places.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.location.places.Place;

import de.dravaria.R;

/**
 * Unlike Google's fragment, which opens its own screen of Places service results, this suggests
 * only the local city list and never calls onError.
 */
public class SupportPlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener mListener;
    private AutoCompleteTextView mInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInput = new AutoCompleteTextView(inflater.getContext());
        mInput.setId(R.id.place_autocomplete_search_input);
        mInput.setThreshold(1);
        mInput.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_dropdown_item_1line, Place.cities()));
        mInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInput.showDropDown();
            }
        });
        mInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onPlaceSelected((Place) mInput.getAdapter().getItem(position));
            }
        });
        return mInput;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        mListener = listener;
    }

    public void setText(CharSequence text) {
        mInput.setText(text, false);
    }

    public void setHint(CharSequence hint) {
        mInput.setHint(hint);
    }
}
