package com.wellaren.puzzlekids.coloringbook;

/**
 * Holds an image id, a name and a resource id, all in public mutable fields.
 */
public class ItemInfo {
    public int imageId;
    public String name;
    public int resourceId;
    public ItemInfo(int number,int imageId, String name, int resourceId){
        this.imageId = imageId;
        this.name = name;
        this.resourceId = resourceId;
    }
    public int getImageId(){
        return imageId;
    }
    public String getName(){
        return name;
    }
}
