/*
 * Serializable holder for the state returned after login: the user's mobile and real name, a
 * department id, an access token with its type, and a version string with an address. Every field
 * is a nullable string with a plain getter and setter. Nothing here ties the token to its type, so
 * callers combine them themselves.
 */
package com.evrebex.model.user;

import java.io.Serializable;

public class LoginStatusData implements Serializable {
    String UserMobile;
    String UserRealName;
    String DepID;
    String Access_token;
    String Token_type;
    /**
     * APIVersion and APIVersionAddr are only stored; nothing here compares versions.
     */
    String APIVersion;
    String APIVersionAddr;
    public String getAPIVersion(){return APIVersion;}
    public void setAPIVersion(String apiversion){APIVersion=apiversion;}
    public String getAPIVersionAddr(){return APIVersionAddr;}
    public void setAPIVersionAddr(String apiversionaddr){APIVersionAddr=apiversionaddr;}
    public String getUserMobile(){return UserMobile;}
    public void setUserMobile(String usermobile)
    {UserMobile=usermobile;}
    public String getUserRealName(){return UserRealName;}
    public void setUserRealName(String userRealName)
    {UserRealName=userRealName;}
    public String getDepID(){return DepID;}
    public void setDepID(String depId)
    {DepID=depId;}
    public String getAccess_token(){return Access_token;}
    public void setAccess_token(String token)
    {Access_token=token;}
    public String getToken_type(){return Token_type;}
    public void setToken_type(String tokentype)
    {Token_type=tokentype;}
}
