/*
 * Holds the ClassID, DetectTID and CID strings, set together through the three-argument
 * constructor or one by one through the setters.
 */
package com.evrebex.model.utils;

public class DetectPhoto
{
    String ClassID;
    String DetectTID;
    String CID;

    public DetectPhoto()
    {

    }

    /**
     * All three parameters are Strings, so arguments passed in the wrong order still compile and
     * are stored without any check.
     */
    public DetectPhoto(String ClassID,String DetectTID,String CID )
    {
        this.ClassID=ClassID;
        this.DetectTID=DetectTID;
        this.CID=CID;
    }

    public String getCID() {
        return CID;
    }

    public String getClassID() {
        return ClassID;
    }

    public String getDetectTID() {
        return DetectTID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setClassID(String classID) {
        ClassID = classID;
    }

    public void setDetectTID(String detectTID) {
        DetectTID = detectTID;
    }
}
