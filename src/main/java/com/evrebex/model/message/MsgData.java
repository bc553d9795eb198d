/*
 * Serializable holder for one push message record: its id, push time and direction, all kept as
 * strings with plain getters and setters and no checks.
 */
package com.evrebex.model.message;

import java.io.Serializable;

//推送消息记录
public class MsgData implements Serializable {
    String ID;
    String JPTime;
    String Direction;
    public String getDirection(){return Direction;}
    public void setDirection(String direction){Direction=direction;}
    public String getID(){return ID;}
    public void setID(String id){ID=id;}
    public String getJPTime(){return JPTime;}
    public void setJPTime(String datetime){JPTime=datetime;}
}
