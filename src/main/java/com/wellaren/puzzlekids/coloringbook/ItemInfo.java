package com.wellaren.puzzlekids.coloringbook;

/**
 * Holds a list position, a file path and a rank, all in public mutable fields.
 */
public class ItemInfo {
    public int position;
    public String filePath;
    public int rank;
    public ItemInfo(int adLayout,int position, String file, int rank){
        this.position = position;
        this.filePath = file;
        this.rank = rank;
    }
    public int getPosition(){
        return position;
    }
    public String getFilePath(){
        return filePath;
    }
}
