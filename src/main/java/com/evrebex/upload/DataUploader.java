/*
 * Contains four static uploaders. Each one serializes a model object with Gson, POSTs it to an
 * ApiConfig endpoint with the caller's token, and returns code@#text. They share the static
 * HttpUtil.authToken and responseCode, so each call sets the token just before sending and copies
 * the status into a local right after. The methods differ in the status they accept as success
 * (200 or 201), in whether they check for a brace before parsing an error body, and in which
 * failures overwrite the code.
 */
package com.evrebex.upload;

import app.net.HttpUtil;

import com.evrebex.config.ApiConfig;
import com.evrebex.model.message.NoDispMsgData;
import com.evrebex.model.utils.DataAdd;
import com.evrebex.model.utils.DetectPhoto;
import com.evrebex.model.utils.wjj.NoDisplayData;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader {


    /**
     * HTTP 200 counts as success. A timeout or refused connection leaves responseCode at its
     * starting 0, so the result begins with 0@#. Other I/O errors give 100000, and an unparsable
     * error body gives 200001.
     */
    public static String uploadNoDispMsg(NoDispMsgData outData, String authToken)
    {
        String result = "0";
        Gson gson = new Gson();
        String postJson = gson.toJson(outData);
        HttpUtil.authToken = authToken;

        int responseCode = 0;
        try {

            result = HttpUtil.sendRequest(ApiConfig.deleteJPushLogUrl, "POST", "application/json", postJson, 8000, 55000);
            responseCode = HttpUtil.responseCode;

            if(responseCode != HttpURLConnection.HTTP_OK)
            {
                if(result.indexOf("{") != -1) {
                    JSONObject jsmsg = new JSONObject(result);
                    if(jsmsg.has("Message")) {
                        result = jsmsg.getString("Message");
                    }
                }
            }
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
            String errMsg = e.getMessage();
            // A null message or an unresolved host name is replaced with the generic connection
            // message, so the text is always readable.
            if( errMsg == null || errMsg.indexOf("No address associated with hostname") != -1)
            {
                errMsg = "网络连接有问题，请检查网络状态";
            }
            result = errMsg;
            responseCode = 100000;
        }
        catch (JSONException e) {
            result = e.getMessage();
            responseCode = 200001;
        }

        result = responseCode + "@#" + result;
        return result;
    }



    /**
     * HTTP 201 counts as success here, and every network failure, timeouts included, is reported
     * as 100000.
     */
    public static String uploadDataAdd(DataAdd outData, String authToken)
    {
        String result = "0";
        Gson gson = new Gson();
        String postJson = gson.toJson(outData);
        HttpUtil.authToken = authToken;

        int responseCode = 0;
        try {

            result = HttpUtil.sendRequest(ApiConfig.postDetectTeamUrl, "POST", "application/json", postJson, 8000, 55000);
            responseCode = HttpUtil.responseCode;

            // Any other status is parsed as JSON with no brace check. A plain-text error body
            // therefore raises JSONException and returns 200001 with the parser's message. A JSON
            // body with Message, for example on status 400, gives 400@#<Message>.
            if(responseCode != HttpURLConnection.HTTP_CREATED)
            {
                JSONObject jsmsg = new JSONObject(result);
                if(jsmsg.has("Message")) {
                    result = jsmsg.getString("Message");
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            result = "网络超时，请检查网络状态";
            responseCode = 100000;
        }
        catch (ConnectException e)
        {
            result = "网络连接有问题，请检查网络状态";
            responseCode = 100000;
        }
        catch (IOException e)
        {
            // Keeps the raw exception message; if that message is null, string concatenation makes
            // the result 100000@#null.
            result = e.getMessage();
            responseCode = 100000;
        }
        catch (JSONException e)
        {
            result = e.getMessage();
            responseCode = 200001;
        }

        result = responseCode + "@#" + result;
        return result;
    }


    /**
     * Follows the same flow and codes as uploadDataAdd against the photo endpoint, with 201 as
     * success.
     */
    public static String uploadDetectPhoto(DetectPhoto outData, String authToken)
    {
        String result = "0";
        Gson gson = new Gson();
        String postJson = gson.toJson(outData);
        HttpUtil.authToken = authToken;

        int responseCode = 0;
        try {

            result = HttpUtil.sendRequest(ApiConfig.postDetectPhotoUrl, "POST", "application/json", postJson, 8000, 55000);
            responseCode = HttpUtil.responseCode;

            if(responseCode != HttpURLConnection.HTTP_CREATED)
            {
                JSONObject jsmsg = new JSONObject(result);
                if(jsmsg.has("Message")) {
                    result = jsmsg.getString("Message");
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            result = "网络超时，请检查网络状态";
            responseCode = 100000;
        }
        catch (ConnectException e)
        {
            result = "网络连接有问题，请检查网络状态";
            responseCode = 100000;
        }
        catch (IOException e)
        {
            result = e.getMessage();
            responseCode = 100000;
        }
        catch (JSONException e)
        {
            result = e.getMessage();
            responseCode = 200001;
        }

        result = responseCode + "@#" + result;
        return result;
    }


    /**
     * Follows the same flow and codes as uploadNoDispMsg against the display endpoint. 200 counts
     * as success, and timeouts and refused connections leave the code at 0.
     */
    public static String uploadNoDisplay(NoDisplayData outData, String authToken)
    {
        String result = "0";
        Gson gson = new Gson();
        String postJson = gson.toJson(outData);
        HttpUtil.authToken = authToken;

        int responseCode = 0;
        try {

            result = HttpUtil.sendRequest(ApiConfig.setDisplayUrl, "POST", "application/json", postJson, 8000, 55000);

            responseCode = HttpUtil.responseCode;

            if(responseCode != HttpURLConnection.HTTP_OK)
            {
                if(result.indexOf("{") != -1) {
                    JSONObject jsmsg = new JSONObject(result);
                    if(jsmsg.has("Message")) {
                        result = jsmsg.getString("Message");
                    }
                }
            }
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
            String errMsg = e.getMessage();
            if( errMsg == null || errMsg.indexOf("No address associated with hostname") != -1)
            {
                errMsg = "网络连接有问题，请检查网络状态";
            }
            result = errMsg;
            responseCode = 100000;
        }
        catch (JSONException e) {
            result = e.getMessage();
            responseCode = 200001;
        }

        // Example: a 200 reply of {"ok":true} returns 200@#{"ok":true}, with the body left
        // untouched.
        result = responseCode + "@#" + result;
        return result;
    }
}
