/*
 * Serializable holder for a registration request: user name, password, SIMID, validation code and
 * an optional real name, all stored as given with no checks.
 */
package com.evrebex.model.user;

import java.io.Serializable;

public class RegisterData implements Serializable {
    String UserName;
    String UserRealName;
    String Password;
    String SIMID;
    String Validatecode;
    /**
     * All fields stay null until the setters are called.
     */
    public RegisterData(){}

    /**
     * Leaves UserRealName null; the five-argument form below sets it as well.
     */
    public RegisterData(String userName, String password, String simid,
                        String validatecode) {
        UserName = userName;
        Password = password;
        SIMID = simid;
        Validatecode = validatecode;
    }
    /**
     * userRealName comes after simid here, so passing the strings in another order still compiles
     * but fills the wrong fields.
     */
    public RegisterData(String userName, String password, String simid, String userRealName,
                        String validatecode) {
        UserName = userName;
        Password = password;
        SIMID = simid;
        UserRealName = userRealName;
        Validatecode = validatecode;
    }
    public String getUserName(){return UserName;}
    public void setUserName(String userName){UserName=userName;}
    public String getUserRealName(){return UserRealName;}
    public void setUserRealName(String userRealName){UserRealName=userRealName;}
    public String getPassword(){return Password;}
    public void setPassword(String password){Password=password;}
    public String getSIMID(){return SIMID;}
    public void setSIMID(String simid){SIMID=simid;}
    public String getValidatecode(){return Validatecode;}
    public void setValidatecode(String validatecode){Validatecode=validatecode;}
}
