package de.dravaria.moduls.profil.model;

/**
 * One image of a user's album as the gallery lists show it. date is updatedOn (epoch ms as text),
 * source is the description, which holds the source label (camera, album, Facebook).
 */
public class ProfileGallery {
    private String id;
    private String path;
    private String date;
    private String source;
    private int likeCount;
    private boolean liked;

    public ProfileGallery(String id, String path, String date, String source, int likeCount) {
        this(id, path, date, source, likeCount, false);
    }

    public ProfileGallery(String id, String path, String date, String source, int likeCount, boolean liked) {
        this.id = id;
        this.path = path;
        this.date = date;
        this.source = source;
        this.likeCount = likeCount;
        this.liked = liked;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
