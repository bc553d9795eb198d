/*
 * Fetches the message log with the caller's token and encodes the outcome as a code@#text string.
 * parseMessages turns a JSON array body into a list of MsgData objects. The two methods share no
 * state, and parseMessages needs only the text that follows @#.
 */
package com.evrebex.net.message;

import app.net.HttpUtil;

import com.evrebex.config.ApiConfig;
import com.evrebex.model.message.MsgData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi {

    public static String requestMessages(String token) {
        int code = 0;
        String result = "";
        try {
            // HttpUtil.authToken is shared static state, so it must be set right before each request.
            HttpUtil.authToken = token;
            result = HttpUtil.sendRequest(ApiConfig.getJPushLogUrl, "GET", "application/json",
                    "", 8000, 10000);
            code = HttpUtil.responseCode;
            // Only a non-200 reply is reduced to its Message field, and only when the body
            // contains a brace. A 200 body is kept whole, giving for example "200@#[...]".
            if (code != HttpURLConnection.HTTP_OK) {
                if (result.indexOf("{") != -1) {
                    JSONObject json = new JSONObject(result);
                    if (json.has("Message")) {
                        result = json.getString("Message");
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            code = 100000;
            result = "网络超时，请检查网络状态" ;
        } catch (ConnectException e) {
            code = 100000;
            result = "网络连接有问题，请检查网络状态";
        } catch (IOException e) {
            code = 100000;
            if (e.getMessage() == null || e.getMessage().indexOf("No address associated with hostname") != -1) {
                result = "网络连接有问题，请检查网络状态";
            } else {
                result = e.getMessage();
            }
        } catch (JSONException e) {
            code = 200001;
            result = e.getMessage();
        }
        // For example, a 404 reply with body {"Message":"x"} gives "404@#x". Network errors give
        // 100000 and an unreadable error body gives 200001.
        return code + "@#" + result;
    }

    /**
     * Expects only the JSON array text, so the leading code and @# must be removed first. For an
     * empty input string, Gson returns null.
     */
    public static ArrayList<MsgData> parseMessages(String result) {
        ArrayList<MsgData> list = new ArrayList<>();
        Gson gson = new Gson();
        list = gson.fromJson(result, new TypeToken<ArrayList<MsgData>>() {
        }.getType());
        return list;
    }
}
