/*
 * Serializable holder for a QR code image kept as one string.
 */
package com.evrebex.model.user;

import java.io.Serializable;

//二维码图片数据
public class QRCodeData implements Serializable {
    String Imgstr;
    public String getImgstr(){return Imgstr;}
    public void setImgstr(String imgstr){Imgstr=imgstr;}
}
