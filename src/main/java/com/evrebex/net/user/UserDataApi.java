/*
 * Calls user endpoints with the caller's token. It uploads SelfData and TXData as Gson JSON, and
 * fetches user info, a QR code for a login id, and the data at createrIncomeUrl. Each request
 * method sets the shared HttpUtil.authToken, sends, and returns a code@#text string. On success
 * the body is kept; other replies are reduced to their Message field when the body contains a
 * brace. Uploads count 201 as success and fetches count 200. The parse methods take the JSON array
 * text after @# and build lists of SelfData, SRTJData or QRCodeData.
 */
package com.evrebex.net.user;

import app.net.HttpUtil;

import com.evrebex.config.ApiConfig;
import com.evrebex.model.user.QRCodeData;
import com.evrebex.model.user.SRTJData;
import com.evrebex.model.user.SelfData;
import com.evrebex.model.user.TXData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataApi {

    /**
     * Posts the SelfData JSON to postCreaterUrl. A 201 keeps the body, so the result is "201@#"
     * followed by that body.
     */
    public static String uploadSelfData(SelfData selfData, String token) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(selfData);
        int code = 0;
        String result = "";
        try {
            HttpUtil.authToken = token;
            result = HttpUtil.sendRequest(ApiConfig.postCreaterUrl, "POST", "application/json",
                    jsonStr, 8000, 55000);
            code = HttpUtil.responseCode;
            // Every status other than 201, including 200, goes through Message extraction. For
            // example, 400 with {"Message":"bad"} gives "400@#bad".
            if (code != HttpURLConnection.HTTP_CREATED) {
                if (result.indexOf("{") != -1) {
                    JSONObject json = new JSONObject(result);
                    if (json.has("Message")) {
                        result = json.getString("Message");
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            code = 100000;
            result = "网络超时，请检查网络状态";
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
        return code + "@#" + result;
    }

    /**
     * Follows the same flow as uploadSelfData, posting TXData to getCashUrl with 201 as success.
     */
    public static String uploadTxData(TXData txData, String token) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(txData);
        int code = 0;
        String result = "";
        try {
            HttpUtil.authToken = token;
            result = HttpUtil.sendRequest(ApiConfig.getCashUrl, "POST", "application/json",
                    jsonStr, 8000, 55000);
            code = HttpUtil.responseCode;
            if (code != HttpURLConnection.HTTP_CREATED) {
                if (result.indexOf("{") != -1) {
                    JSONObject json = new JSONObject(result);
                    if (json.has("Message")) {
                        result = json.getString("Message");
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            code = 100000;
            result = "网络超时，请检查网络状态";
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
        return code + "@#" + result;
    }

    /**
     * Sends a GET with an empty body. On 200, the raw body follows "@#" in the result.
     */
    public static String requestUserInfo(String token) {
        int code = 0;
        String result = "";
        try {
            HttpUtil.authToken = token;
            result = HttpUtil.sendRequest(ApiConfig.getCreaterUrl, "GET", "application/json", "",
                    8000, 55000);
            code = HttpUtil.responseCode;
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
            result = "网络超时，请检查网络状态";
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
        return code + "@#" + result;
    }

    /**
     * loginId is appended to qrBase64Url exactly as given, so any escaping it needs must be done by
     * the caller.
     */
    public static String requestQRCode(String loginId, String token) {
        int code = 0;
        String result = "";
        try {
            HttpUtil.authToken = token;
            result = HttpUtil.sendRequest(ApiConfig.qrBase64Url + loginId, "GET", "application/json",
                    "", 8000, 55000);
            code = HttpUtil.responseCode;
            // A non-200 reply is reduced to its Message field, as in the other fetches. A 200 body
            // stays whole after "@#".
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
            result = "网络超时，请检查网络状态";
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
        // For example, a timeout gives "100000@#" followed by the fixed message set in the
        // SocketTimeoutException branch.
        return code + "@#" + result;
    }

    /**
     * Gson builds the list from a JSON array. The empty list created first is replaced by Gson's
     * result, and an empty input string gives null rather than an empty list.
     */
    public static ArrayList<SelfData> parseSelfData(String result) {
        ArrayList<SelfData> list = new ArrayList<>();
        Gson gson = new Gson();
        list = gson.fromJson(result, new TypeToken<ArrayList<SelfData>>() {
        }.getType());
        return list;
    }

    /**
     * Fetches createrIncomeUrl using the same 200 success rule and error mapping as
     * requestUserInfo.
     */
    public static String requestIncome(String token) {
        int code = 0;
        String result = "";
        try {
            HttpUtil.authToken = token;
            result = HttpUtil.sendRequest(ApiConfig.createrIncomeUrl, "GET", "application/json",
                    "", 8000, 55000);
            code = HttpUtil.responseCode;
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
            result = "网络超时，请检查网络状态";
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
        return code + "@#" + result;
    }

    /**
     * Works like parseSelfData, but for SRTJData. A JSON object instead of an array makes Gson
     * throw JsonSyntaxException.
     */
    public static ArrayList<SRTJData> parseSRTJData(String result) {
        ArrayList<SRTJData> list = new ArrayList<>();
        Gson gson = new Gson();
        list = gson.fromJson(result, new TypeToken<ArrayList<SRTJData>>() {
        }.getType());
        return list;
    }

    /**
     * Works like parseSelfData, but for QRCodeData. A single QR entry must still arrive wrapped in
     * a JSON array.
     */
    public static ArrayList<QRCodeData> parseQRCodeData(String result) {
        ArrayList<QRCodeData> list = new ArrayList<>();
        Gson gson = new Gson();
        list = gson.fromJson(result, new TypeToken<ArrayList<QRCodeData>>() {
        }.getType());
        return list;
    }
}
