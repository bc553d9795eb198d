/*
 * Serializable profile record for one user: code, ST, real name, a second mobile number, WeChat
 * and QQ handles, sex, a face value and a region split into country, province, city and county.
 * Each region level has a value field and a separate Text field that are set on their own, so
 * updating one never changes the other. All fields start null, and every setter stores its
 * argument as given.
 */
package com.evrebex.model.user;

import java.io.Serializable;

public class SelfData implements Serializable {
    String UserCode;
    String ST;
    String TrueName;
    String Mobile2;
    String WeChat;
    String QQ;
    String Sex;
    /**
     * Face is a plain string; nothing in this class checks or resolves it.
     */
    String Face;
    String Country;
    String Province;
    String City;
    String County;
    /**
     * County1 is separate from County, and nothing here copies one into the other.
     */
    String County1;
    /**
     * These Text fields pair with Country, Province, City and County above but are kept
     * independently; callers must set both sides to keep them in step.
     */
    String CountryText;
    String ProvinceText;
    String CityText;
    String CountyText;
    public String getUserCode(){return UserCode;}
    public void setUserCode(String userCode){UserCode=userCode;}
    public String getST(){return ST;}
    public void setST(String st){ST=st;}
    public String getTrueName(){return TrueName;}
    public void setTrueName(String truename){TrueName=truename;}
    public String getMobile2(){return Mobile2;}
    public void setMobile2(String mobile2){Mobile2=mobile2;}
    public String getWeChat(){return WeChat;}
    public void setWeChat(String wechat){WeChat=wechat;}
    public String getQQ(){return QQ;}
    public void setQQ(String qq){QQ=qq;}
    public String getSex(){return Sex;}
    public void setSex(String sex){Sex=sex;}
    public String getFace(){return Face;}
    public void setFace(String face){Face=face;}
    public String getCountry(){return Country;}
    public void setCountry(String country){Country=country;}
    public String getProvince(){return Province;}
    public void setProvince(String province){Province=province;}
    public String getCity(){return City;}
    public void setCity(String city){City=city;}
    public String getCounty(){return County;}
    public void setCounty(String county){County=county;}
    public String getCounty1(){return County1;}
    public void setCounty1(String county1){County1=county1;}
    public String getCountryText(){return CountryText;}
    public void setCountryText(String countryText){CountryText=countryText;}
    public String getProvinceText(){return ProvinceText;}
    public void setProvinceText(String provinceText){ProvinceText=provinceText;}
    public String getCityText(){return CityText;}
    public void setCityText(String cityText){CityText=cityText;}
    public String getCountyText(){return CountyText;}
    public void setCountyText(String countyText){CountyText=countyText;}
}
