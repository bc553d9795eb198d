/*
 * Requests the app version record from the server as a "code@#message" string and parses the body
 * into a list of AppData with Gson.
 */
package com.evrebex.api.client;

import com.evrebex.model.utils.AppData;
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

public class ServerRequest {
    /**
     * Sets the static HttpUtil.authToken, sends a GET, and takes the status from
     * HttpUtil.responseCode. A 200 keeps the raw body, 100000 marks network failures and 200001 a
     * JSON parse failure.
     */
    public static String fetchVersion(String token) {
        String message = "";
        int code = 0;
        try {
            String url = ApiConfig.getVersionUrl;
            HttpUtil.authToken = token;
            message = HttpUtil.sendRequest(url, "GET", "application/json", "", 8000, 55000);
            code = HttpUtil.responseCode;
            // For a non-200 status, a JSON body's "Message" replaces the raw text only when that
            // key exists. Otherwise the body is returned as is.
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
     * Parses the message part of a 200 version result. The TypeToken gives Gson the
     * ArrayList<AppData> element type, and its result replaces the empty list made first.
     */
    public static ArrayList<AppData> parseAppDataList(String strdata) {
        ArrayList<AppData> dataList = new ArrayList<AppData>();
        Type listType = new TypeToken<ArrayList<AppData>>() {
        }.getType();
        dataList = new Gson().fromJson(strdata, listType);
        return dataList;
    }
}
