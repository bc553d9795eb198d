/*
 * Posts a PayParaData object as JSON to a fixed reporting endpoint and turns every outcome into
 * one string of the form code@#text. The code is the HTTP status that HttpUtil.responseCode holds.
 * Network failures give the code 100000, and an error body that cannot be parsed gives 200001. The
 * text is the raw response, the server's Message, or a user-facing message.
 */
package com.evrebex.payreport;

import app.net.HttpUtil;

import com.evrebex.model.wxpay.PayParaData;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayReporter {

    public static String reportPay(PayParaData outData)
    {
        String result = "0";
        Gson gson = new Gson();
        String postJson = gson.toJson(outData);

        try {
            // Clears the shared static token so that a value left there by another caller is not
            // sent with this request.
            HttpUtil.authToken = "";
            result = HttpUtil.sendRequest("http://203.0.113.10:8085/api/WxReportPay", "POST", "application/json", postJson, 8000, 55000);
            if(HttpUtil.responseCode != HttpURLConnection.HTTP_OK)
            {
                // Only bodies that contain a brace are parsed. For example, a 400 reply of
                // {"Message":"bad"} returns 400@#bad, while a plain-text error body passes through
                // unchanged.
                if(result.indexOf("{") != -1){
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
            result = "100000@#" + result;
            return result;
        }
        catch (ConnectException e)
        {
            result = "网络连接有问题，请检查网络状态";
            result = "100000@#" + result;
            return result;
        }
        catch (IOException e)
        {
            String errMsg = e.getMessage();

            if( errMsg == null || errMsg.indexOf("No address associated with hostname") != -1)
            {
                errMsg = "网络连接有问题，请检查网络状态";
            }

            result = errMsg;
            result = "100000@#" + result;
            return result;
        }
        catch (JSONException e) {
            result = e.getMessage();
            result = "200001@#" + result;
            return result;
        }

        result = HttpUtil.responseCode + "@#" + result;
        return result;
    }
}
