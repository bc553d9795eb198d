/*
 * Groups the ID, PClassDesc, Required and ImagePath strings. The constructors set ID and
 * PClassDesc and optionally ImagePath, but no constructor sets Required; it comes from
 * setRequired.
 */
package com.evrebex.model.utils;

/**
 * 获取拍照数据
 */
public class PhotoData {
/**
 * The fields are package-private, so classes in com.evrebex.model.utils can read and write them
 * directly without the accessors.
 */
String ID;
String PClassDesc;
String Required;
String ImagePath;

    public PhotoData(){

    }
    /**
     * ImagePath and Required stay null here.
     */
    public PhotoData(String ID, String PClassDesc){
        this.ID=ID;
        this.PClassDesc=PClassDesc;
    }

    public PhotoData(String ID, String PClassDesc, String ImagePath){
        this.ID=ID;
        this.PClassDesc=PClassDesc;
        this.ImagePath=ImagePath;
    }


    public String getID() {
        return ID;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public String getPClassDesc() {
        return PClassDesc;
    }

    public String getRequired() {
        return Required;
    }



    public void setID(String ID) {
        this.ID = ID;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public void setPClassDesc(String PClassDesc) {
        this.PClassDesc = PClassDesc;
    }

    public void setRequired(String required) {
        Required = required;
    }
}
