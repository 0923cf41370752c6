/*
 * Describes one puzzle image: its path, whether that path is remote or an asset, and a locked
 * flag. It is Parcelable, so it can travel in Intent extras and saved state.
 */
package com.wellaren.puzzlekids;

import android.os.Parcel;
import android.os.Parcelable;

public class PuzzleItem implements Parcelable {
    String path;
    boolean remote;

    public static final Creator<PuzzleItem> CREATOR = new Creator<PuzzleItem>() {
        @Override
        public PuzzleItem createFromParcel(Parcel in) {
            return new PuzzleItem(in);
        }

        @Override
        public PuzzleItem[] newArray(int size) {
            return new PuzzleItem[size];
        }
    };

    boolean locked;

    /**
     * Reads path, then remote, then locked, the same order writeToParcel writes them; each boolean
     * travels as one byte, where nonzero means true.
     */
    protected PuzzleItem(Parcel in) {
        path = in.readString();
        remote = in.readByte() != 0;
        locked = in.readByte() != 0;
    }


    /**
     * locked starts false until setLocked is called.
     */
    public PuzzleItem(String path, boolean isRemote) {
        this.path = path;
        this.remote = isRemote;
    }

    public String getPath() {
        return path;
    }


    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isRemote() {
        return remote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (remote ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
    }
}
