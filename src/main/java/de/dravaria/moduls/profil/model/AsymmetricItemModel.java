/*
 * Simple cell model for an asymmetric grid, holding a fixed column span and row span that the grid
 * library reads through getColumnSpan and getRowSpan. All three values are set once in the
 * constructor and never change afterwards.
 */
package de.dravaria.moduls.profil.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

@Deprecated
@SuppressLint("ParcelCreator")
public class AsymmetricItemModel implements AsymmetricItem {

    int columnSpan;
    int rowSpan;
    int contents;

    public AsymmetricItemModel(int columnSpan, int rowSpan, int contents) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.contents = contents;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
