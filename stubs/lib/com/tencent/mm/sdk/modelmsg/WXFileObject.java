// Stand-in for the WeChat SDK's WXFileObject: a shared file, by path.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;
}
