/*
 * Builds every server endpoint address once, when the class is first loaded, by joining a host
 * picked from serverIndex, a port and a fixed path. Static initializers run from top to bottom, so
 * serverIndex, classId and deptCode are read only at that moment. The final URL strings never
 * change afterwards, even if those public fields are reassigned later. Most query URLs end in an
 * open parameter such as classid= or url=, and the caller must append its value.
 */
package com.evrebex.config;

public class ApiConfig {
    public static int serverIndex=1;//服务器地址选择
    public static int classId=1;//专业编码
    public static String deptCode="E3";//机构代码
    public static String photoTempDir="ExcavatorPhotoTemp";//临时图片存储目录
    public static String appDirName="EvreBex";//应用存储目录
    /**
     * Writes the chosen prefix into host and also returns it. A serverIndex other than 0 or 1
     * leaves host as it was, which is the empty string on the first call, so every URL would then
     * start with the bare port.
     */
    public static String selectHost()
    {
        switch (serverIndex)
        {
            case 0:host="http://primary-server.example:";break;
            case 1:host="http://backup-server.example:";break;
        }
        return host;
    }
    /**
     * Static fields are set in textual order, so this empty initializer runs before baseUrl's
     * initializer calls selectHost and fills host in.
     */
    public static String host="";
    public static String port="9052";//接口：9052
    /**
     * With serverIndex 1 this is the second host followed by 9052. It is computed once, and every
     * URL below starts from it.
     */
    public static String baseUrl= selectHost()+port;
    public static final String loginUrl = baseUrl + "/api/MAccount/Login";//获取登录信息
    public static final String registerUrl = baseUrl + "/api/MAccount/Reg";//注册
    public static final String sendValidateCodeUrl=baseUrl + "/api/MAccount/SendValiCode";//发送注册信息验证码
    public static final String sendModifyPasswordCodeUrl=baseUrl + "/api/MAccount/SendModifyPasswordValiCode";//发送修改密码信息验证码
    public static final String modifyPasswordUrl=baseUrl + "/api/MAccount/ModifyPassword";//修改密码
    /**
     * Ends with classid= and no value, so callers append the class code themselves, unlike
     * brandModelUrl and reportUrl.
     */
    public static final String detectHeadsUrl = baseUrl + "/api/Detect/GetDetectHeadsNew?classid=";//获取检测列表
    public static final String postNewDetectUrl = baseUrl + "/api/Detect/PostNewDetectNew";//新建检测
    public static final String editDetectHeadUrl = baseUrl + "/api/Detect/EditDetectHead";//编辑检测
    public static final String postDetectTeamUrl = baseUrl + "/api/Detect/PostDetectTeamNew";//新建团队
    public static final String putDetectPhotoUrl=baseUrl + "/api/DetectPhoto/PutDetectPhoto";//图像上传
    public static final String postDetectPhotoUrl = baseUrl + "/api/Detect/PostDetectPhotoNew";//检测照片
    public static final String postProductShareUrl = baseUrl + "/api/Detect/PostProductShare";//发布交易平台

    public static final String getDetectTeamUrl = baseUrl + "/api/Detect/GetDetectTeamNew?classid=";//获取团队列表
    public static final String getStreamUrl=baseUrl+"/api/DetectPhoto/GetALStream?url=";//获取流地址头

    /**
     * classId is concatenated at load time, so changing classId later does not change this URL.
     */
    public static final String brandModelUrl = baseUrl + "/api/DetectDefine/GetBrandModel?classid="+classId;//获取品牌车型
    public static final String detectScoreUrl = baseUrl + "/api/Detect/GetDetectSCore?classid=";//查询检测积分

    public static final String getCreaterUrl = baseUrl + "/api/Creater/GetCreater";//获取创客信息
    public static final String postCreaterUrl = baseUrl + "/api/Creater/PostCreater";//更新创客信息
    public static final String putFaceUrl=baseUrl + "/api/DetectPhoto/PutFace";//头像上传
    public static final String createrIncomeUrl = baseUrl + "/api/Creater/GetCreaterIncome";//查询创客收入
    public static final String bpmStreamUrl=baseUrl+"/BPMAPI/api/YBTUpByte/GetALStream?url=";//获取BPM流地址头

    /**
     * The chrs value is itself a full address built from a second selectHost call, with the same
     * host as baseUrl but port 9058 instead of port.
     */
    public static final String qrBase64Url = baseUrl + "/api/MAccount/GetQRBase64?chrs="+selectHost()+"9058/account/RegRef/";//返回注册二维码
    public static final String regRefUrl = selectHost()+"9058/account/RegRef/";//注册二维码配url
    public static final String photosUrl = selectHost()+"9058/photos/";//头像根目录

    public static final String getPushByMobileUrl = baseUrl + "/api/Detect/GetJush?mobile=";//按手机号获取推送
    public static final String regJPushUrl = baseUrl + "/api/MAccount/RegJPush";//提交极光推送信息
    public static final String setDisplayUrl = baseUrl + "/api/Detect/SetDisplay";//标记推送已阅

    /**
     * Carries classId and deptCode as they were at load time; with the defaults the query reads
     * classid=1&cid=E3&detecttid= and the caller appends the detection id.
     */
    public static final String reportUrl = baseUrl + "/api/DetectPhoto/GetReport?classid="+classId+"&cid="+deptCode+"&detecttid=";//检测报告

    public static final String getJPushLogUrl=baseUrl+"/api/Creater/GetJPushLog";//获取推送消息列表
    public static final String deleteJPushLogUrl=baseUrl + "/api/Creater/DeleteJPushLog";//删除某一推送消息
    public static final String getCashUrl=baseUrl + "/api/Creater/GetCash";//申请提现
    public static final String getVersionUrl=baseUrl+"/api/MAccount/GetVersion";//获取安装包版本信息
}
