package com.wellaren.libhaitapangolinutisdk.moreapps;

/**
 * One app of the more-apps list: its picture, its store link and whether it is a game (kids tab).
 */
public class AdItem {
    private int picture;
    private String link;
    private boolean isGame;

    public AdItem(int picture, String link, boolean isGame) {
        this.picture = picture;
        this.link = link;
        this.isGame = isGame;
    }

    public int getPicture() {
        return picture;
    }

    public String getLink() {
        return link;
    }

    public boolean isGame() {
        return isGame;
    }
}
