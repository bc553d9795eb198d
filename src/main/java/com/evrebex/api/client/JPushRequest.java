/*
 * Sends push-registration and device-lookup requests through HttpUtil and returns each result as a
 * "code@#message" string. It also parses lookup bodies into JPushData lists with Gson. Before each
 * call, a request method puts the token into the static HttpUtil.authToken, then reads the static
 * HttpUtil.responseCode. Network errors map to 100000, JSON errors to 200001, and every other
 * outcome keeps the HTTP status.
 */
package com.evrebex.api.client;

import com.evrebex.model.utils.jpush.JPushData;
import com.evrebex.model.utils.jpush.JPushRegData;
import com.evrebex.config.ApiConfig;
import app.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushRequest {
    /**
     * Serializes data to JSON with Gson and posts it. Only 201 Created counts as success, and then
     * the body is replaced with the success text. For any other status, a body that contains '{'
     * must have "Message", or the result becomes 200001.
     */
    public static String postJPushRegistration(JPushRegData data, String token) {
        Gson gson = new Gson();
        String strData = gson.toJson(data);
        String message = "";
        int code = 0;
        try {
            String url = ApiConfig.regJPushUrl;
            HttpUtil.authToken = token;
            message = HttpUtil.sendRequest(url, "POST", "application/json", strData, 8000, 10000);
            code = HttpUtil.responseCode;
            if (code == HttpURLConnection.HTTP_CREATED) {
                message = "成功";
            } else {
                if (message.indexOf("{") != -1) {
                    JSONObject json = new JSONObject(message);
                    message = json.getString("Message");
                }
            }

        } catch (SocketTimeoutException ex) {
            code = 100000;
            message = "网络超时，请检查网络状态";
        } catch (ConnectException ex) {
            code = 100000;
            message = "网络连接有问题，请检查网络状态";
        } catch (IOException ex) {
            code = 100000;
            // A missing exception message and the host-lookup failure text both map to the
            // connection-problem text. Any other I/O message is passed through unchanged.
            if (ex.getMessage() == null || ex.getMessage().indexOf("No address associated with hostname") != -1) {
                message = "网络连接有问题，请检查网络状态";
            } else {
                message = ex.getMessage();
            }
        } catch (JSONException ex) {
            code = 200001;
            message = ex.getMessage();
        }
        return String.valueOf(code) + "@#" + message;
    }

    /**
     * Success here is 200, and the raw body is kept for parseJPushDataList. Unlike the
     * registration call, a JSON error body without "Message" keeps the raw body instead of failing
     * with 200001.
     */
    public static String queryJPushDevice(String deviceId, String loginId, String token) {
        String message = "";
        int code = 0;

        try {
            // loginId is appended directly after the configured URL text, and deviceId goes into the
            // deviceid parameter. Both are inserted as given.
            String url = ApiConfig.getPushByMobileUrl + loginId + "&deviceid=" + deviceId;
            HttpUtil.authToken = token;
            message = HttpUtil.sendRequest(url, "GET", "application/json", "", 8000, 10000);
            code = HttpUtil.responseCode;
            if (code != HttpURLConnection.HTTP_OK) {
                if (message.indexOf("{") != -1) {
                    JSONObject json = new JSONObject(message);
                    if (json.has("Message")) {
                        message = json.getString("Message");
                    }
                }
            }
        } catch (SocketTimeoutException ex) {
            code = 100000;
            message = "网络超时，请检查网络状态";
        } catch (ConnectException ex) {
            code = 100000;
            message = "网络连接有问题，请检查网络状态";
        } catch (IOException ex) {
            code = 100000;
            if (ex.getMessage() == null || ex.getMessage().indexOf("No address associated with hostname") != -1) {
                message = "网络连接有问题，请检查网络状态";
            } else {
                message = ex.getMessage();
            }
        } catch (JSONException ex) {
            code = 200001;
            message = ex.getMessage();
        }
        return String.valueOf(code) + "@#" + message;
    }
    /**
     * Parses a JSON array of push device records, such as the message part of a 200 result from
     * queryJPushDevice. The empty list made first is replaced by whatever Gson returns.
     */
    public static ArrayList<JPushData> parseJPushDataList(String strdata) {
        ArrayList<JPushData> dataList = new ArrayList<JPushData>();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<JPushData>. Gson can
        // then build JPushData elements instead of generic maps.
        Type listType = new TypeToken<ArrayList<JPushData>>() {
        }.getType();
        dataList = new Gson().fromJson(strdata, listType);
        return dataList;
    }
}
