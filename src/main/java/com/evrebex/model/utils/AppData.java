/*
 * Holds the APIVersion and APIVersionAddr strings in a Serializable bean. Both stay null until
 * their setters run, and neither setter checks or trims its argument.
 */
package com.evrebex.model.utils;

import java.io.Serializable;

public class AppData implements Serializable{
    String APIVersion;
    String APIVersionAddr;

    public String getAPIVersion() {
        return APIVersion;
    }

    public String getAPIVersionAddr() {
        return APIVersionAddr;
    }

    public void setAPIVersion(String APIVersion) {
        this.APIVersion = APIVersion;
    }

    public void setAPIVersionAddr(String APIVersionAddr) {
        this.APIVersionAddr = APIVersionAddr;
    }
}
