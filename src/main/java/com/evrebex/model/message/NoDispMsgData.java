/*
 * Serializable holder for just the id of an unread push message.
 */
package com.evrebex.model.message;

import java.io.Serializable;

//未阅推送消息
public class NoDispMsgData implements Serializable {
    String ID;
    public String getID(){return ID;}
    public void setID(String id){ID=id;}
}
