/*
 * An image record made Parcelable so it can travel in an Intent. writeToParcel writes, and the
 * Parcel constructor reads, the same sequence: four strings, a long, an int and a byte, in field
 * order. Only likes and liked have setters; the other fields are fixed at construction.
 */
package de.dravaria.moduls.photoviewer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album image handed to ActivityGallery in the intent extras.
 */
public class ImagePhotoItem implements Parcelable {
    private String id;
    private String title;
    private String description;
    private String sourceLink;
    private long updatedOn;
    private int likes;
    private boolean liked;

    public ImagePhotoItem(String id, String title, String description, String sourceLink, long updatedOn, int likes, boolean liked) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.sourceLink = sourceLink;
        this.updatedOn = updatedOn;
        this.likes = likes;
        this.liked = liked;
    }

    protected ImagePhotoItem(Parcel in) {
        // Java evaluates arguments from left to right, so the reads happen in writeToParcel's
        // order. Reordering either side shifts every later field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readInt(), in.readByte() != 0);
    }

    public String getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    /**
     * Mutable, together with liked, so a like can be shown on the item after it was built.
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(sourceLink);
        dest.writeLong(updatedOn);
        dest.writeInt(likes);
        // The boolean goes as one byte, 1 or 0. On reading, any nonzero byte counts as true.
        dest.writeByte((byte) (liked ? 1 : 0));
    }

    /**
     * Android's unparceling looks up a public static field with exactly this name, so it must not
     * be renamed.
     */
    public static final Creator<ImagePhotoItem> CREATOR = new Creator<ImagePhotoItem>() {
        @Override
        public ImagePhotoItem createFromParcel(Parcel in) {
            return new ImagePhotoItem(in);
        }

        @Override
        public ImagePhotoItem[] newArray(int size) {
            return new ImagePhotoItem[size];
        }
    };
}
