/*
 * Describes one puzzle thumbnail: its image path, title, label, whether it was downloaded and
 * whether it is marked unlocked. Through Parcelable it can be written to a Parcel and rebuilt from
 * one.
 */
package com.wellaren.puzzlekids.difference_game;

import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailInfo implements Parcelable {
    String path;
    String title;
    String label;
    boolean downloaded;
    boolean unlocked;


    /**
     * Reads the fields in exactly the order writeToParcel writes them, each boolean as one byte;
     * changing the order in only one of the two methods would scramble the fields.
     */
    protected ThumbnailInfo(Parcel in) {
        path = in.readString();
        title = in.readString();
        label = in.readString();
        downloaded = in.readByte() != 0;
        unlocked = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild single instances and
     * arrays.
     */
    public static final Creator<ThumbnailInfo> CREATOR = new Creator<ThumbnailInfo>() {
        @Override
        public ThumbnailInfo createFromParcel(Parcel in) {
            return new ThumbnailInfo(in);
        }

        @Override
        public ThumbnailInfo[] newArray(int size) {
            return new ThumbnailInfo[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getLabel() {
        return label;
    }

    public ThumbnailInfo(String path, String title, String label, boolean downloaded, boolean unlocked) {
        this.path = path;
        this.title = title;
        this.label = label;
        this.downloaded = downloaded;
        this.unlocked = unlocked;
    }

    public String getPath() {
        return path;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isDownloaded() {
        return downloaded;
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(label);
        // Stored as 1 or 0; the reading constructor treats any nonzero byte as true.
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeByte((byte) (unlocked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
