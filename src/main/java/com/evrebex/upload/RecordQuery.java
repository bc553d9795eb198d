/*
 * Submits XNJCMBData records and queries pages of them, then turns list replies back into objects.
 * Each request method sets the shared HttpUtil.authToken, sends through HttpUtil, and returns
 * code@#text without inspecting the body. parseRecordList then converts the body part of a list
 * reply into objects.
 */
package com.evrebex.upload;

import app.net.HttpUtil;

import com.evrebex.config.ApiConfig;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class RecordQuery {

    public static String submitXnjcmb(XNJCMBData postData, String authToken)
    {
        String result = "";

        Gson gson = new Gson();
        String json = gson.toJson(postData);
        HttpUtil.authToken = authToken;

        int responseCode;

        // Exceptions replace only the text. The code is read from HttpUtil.responseCode after the
        // try, so after a failure it is whatever value HttpUtil holds at that moment.
        try {
            result = HttpUtil.sendRequest(ApiConfig.postNewDetectUrl, "POST", "application/json", json, 8000, 55000);
        }
        catch (SocketTimeoutException e)
        {
            result = "网络超时，请检查网络状态";
        }
        catch (ConnectException e)
        {
            result = "网络连接有问题，请检查网络状态";
        }
        catch (IOException e)
        {
            result = e.getLocalizedMessage();
        }

        responseCode = HttpUtil.responseCode;
        result = responseCode + "@#" + result;
        return result;
    }


    public static String queryDisplayed(String classId, String cid, int pageIndex, String authToken)
    {
        String result = "";
        String jsonData = "";

        HttpUtil.authToken = authToken;

        int responseCode;

        try {
            // classId is appended directly after the base URL, and every value is concatenated as
            // given. display=Y limits the query to displayed records, and pageIndex selects the
            // page.
            result = HttpUtil.sendRequest(ApiConfig.detectHeadsUrl + classId + "&detecttid&jqxlh&dstatus&photofinsh&display=Y&paid&pageindex=" + pageIndex + "&cid=" + cid, "GET", "application/json", jsonData, 8000, 55000);
        }
        catch (SocketTimeoutException e)
        {
            result = "网络超时，请检查网络状态";
        }
        catch (ConnectException e)
        {
            result = "网络连接有问题，请检查网络状态";
        }
        catch (IOException e)
        {
            result = e.getLocalizedMessage();
        }

        responseCode = HttpUtil.responseCode;
        result = responseCode + "@#" + result;

        return result;
    }


    /**
     * The TypeToken keeps the generic element type at runtime so Gson builds XNJCMBData elements.
     * The list created first is replaced by Gson's result. Pass only the body, without the code@#
     * prefix, or parsing fails.
     */
    public static ArrayList<XNJCMBData> parseRecordList(String json)
    {
        ArrayList<XNJCMBData> dataList = new ArrayList<XNJCMBData>();
        Gson gson = new Gson();
        dataList = gson.fromJson(json, new TypeToken<ArrayList<XNJCMBData>>(){}.getType());
        return dataList;
    }

    public static String queryAll(String classId, String cid, int pageIndex, String authToken)
    {
        String result = "";
        String jsonData = "";

        int responseCode;
        HttpUtil.authToken = authToken;

        try {
            // Sends the same request as queryDisplayed but without the display filter and with an
            // empty dstatus value, so no display restriction is applied.
            result = HttpUtil.sendRequest(ApiConfig.detectHeadsUrl + classId + "&detecttid&jqxlh&dstatus=&photofinsh&cid=" + cid + "&pageindex=" + pageIndex, "GET", "application/json", jsonData, 8000, 55000);

        } catch (SocketTimeoutException e) {
            result = "网络超时，请检查网络状态";
        } catch (ConnectException e) {
            result = "网络连接有问题，请检查网络状态";
        } catch (IOException e) {
            result = e.getLocalizedMessage();
        }

        responseCode = HttpUtil.responseCode;
        result = responseCode + "@#" + result;

        return result;
    }
}
