/*
 * Plain holder for the account and password used at login, with an optional SIMID; unlike the
 * other user models here, it is not Serializable.
 */
package com.evrebex.model.user;

public class LoginUserData{
	//用来保存用户信息
    String Account;
    String Password;
    String SIMID;
    /**
     * Leaves all three fields null.
     */
    public LoginUserData(){}
	/**
	 * SIMID stays null with this constructor.
	 */
	public LoginUserData(String account,  String password) {
        Account = account;
        Password = password;
    }
    public LoginUserData(String account, String password,String simid) {
        Account = account;
        Password = password;
        SIMID = simid;
    }
    public String getAccount(){return Account;}
    public void setAccount(String account){Account=account;}
    public String getPassword(){return Password;}
    public void setPassword(String password){Password=password;}
    public String getSIMID(){return SIMID;}
    public void setSIMID(String simid){SIMID=simid;}
}
