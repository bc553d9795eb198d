/*
 * Sends login, registration, verification-code and password-reset requests as JSON built with
 * Gson. Each request first sets the shared HttpUtil.authToken to the fixed LoginRegist value.
 * Every method returns a code@#text string: the HTTP status with the body or the server's Message,
 * 100000 for network errors, or 200001 when an error body cannot be read as JSON. login treats 200
 * as success and keeps the body. The other four methods treat 201 as success and replace the body
 * with a fixed message.
 */
package com.evrebex.net.user;

import app.net.HttpUtil;

import com.evrebex.config.ApiConfig;
import com.evrebex.model.user.LoginUserData;
import com.evrebex.model.user.RegisterData;
import com.evrebex.model.user.YZMData;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthApi {

    public static String login(LoginUserData loginUserData) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(loginUserData);
        HttpUtil.authToken = "LoginRegist";
        int code = 0;
        String result = "";
        try {
            result = HttpUtil.sendRequest(ApiConfig.loginUrl, "POST", "application/json",
                    jsonStr, 8000, 55000);
            // The status is read from the static HttpUtil.responseCode right after sendRequest
            // returns, because that field is shared by every request.
            code = HttpUtil.responseCode;
            if (code != HttpURLConnection.HTTP_OK) {
                // The brace check keeps a plain-text error body as it is, so it never reaches the
                // JSON parser. For example, status 401 with {"Message":"wrong"} ends as
                // "401@#wrong".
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
            // Other I/O errors report 100000 too. A DNS lookup failure, or an error without a
            // message, is shown to the user as the generic connection message.
            code = 100000;
            if (e.getMessage() == null || e.getMessage().indexOf("No address associated with hostname") != -1) {
                result = "网络连接有问题，请检查网络状态";
            } else {
                result = e.getMessage();
            }
        } catch (JSONException e) {
            // Reached when a body that contains a brace is not valid JSON, such as "<{". The
            // parser's message is returned with code 200001.
            code = 200001;
            result = e.getMessage();
        }
        return code + "@#" + result;
    }

    /**
     * Only 201 counts as success. Any other status parses the body as JSON with no brace check, so
     * a non-JSON error body ends as 200001 with the parser's message.
     */
    public static String register(RegisterData registerData) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(registerData);
        HttpUtil.authToken = "LoginRegist";
        int code = 100000;
        String result = "";
        try {
            result = HttpUtil.sendRequest(ApiConfig.registerUrl, "POST", "application/json",
                    jsonStr, 8000, 55000);
            code = HttpUtil.responseCode;
            if (code == HttpURLConnection.HTTP_CREATED) {
                // On 201 the server body is dropped and a fixed message is returned, giving
                // "201@#" followed by that text.
                result = "注册成功";
            } else {
                JSONObject json = new JSONObject(result);
                if (json.has("Message")) {
                    result = json.getString("Message");
                }
            }
        } catch (SocketTimeoutException e) {
            code = 100000;
            result = "网络超时，请检查网络状态";
        } catch (ConnectException e) {
            code = 100000;
            result = "网络连接有问题，请检查网络状态";
        } catch (IOException e) {
            // Unlike login, the I/O message is returned unchanged. If the message is null, string
            // concatenation turns it into the text "null" in the result.
            code = 100000;
            result = e.getMessage();
        } catch (JSONException e) {
            code = 200001;
            result = e.getMessage();
        }
        return code + "@#" + result;
    }

    /**
     * Follows the same flow as register, posting to sendValidateCodeUrl. A 201 gives a fixed
     * message; any other status gives the body's Message field.
     */
    public static String sendVerificationCode(YZMData yzmData) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(yzmData);
        HttpUtil.authToken = "LoginRegist";
        int code = 100000;
        String result = "";
        try {
            result = HttpUtil.sendRequest(ApiConfig.sendValidateCodeUrl, "POST", "application/json",
                    jsonStr, 8000, 55000);
            code = HttpUtil.responseCode;
            if (code == HttpURLConnection.HTTP_CREATED) {
                result = "获取成功，请注意接收短信";
            } else {
                JSONObject json = new JSONObject(result);
                if (json.has("Message")) {
                    result = json.getString("Message");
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
            result = e.getMessage();
        } catch (JSONException e) {
            code = 200001;
            result = e.getMessage();
        }
        return code + "@#" + result;
    }

    /**
     * Follows the same flow as register, posting the Gson form of the RegisterData to
     * modifyPasswordUrl. On 201 the result is a fixed message.
     */
    public static String resetPassword(RegisterData resetData) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(resetData);
        HttpUtil.authToken = "LoginRegist";
        int code = 100000;
        String result = "";
        try {
            result = HttpUtil.sendRequest(ApiConfig.modifyPasswordUrl, "POST", "application/json",
                    jsonStr, 8000, 55000);
            code = HttpUtil.responseCode;
            if (code == HttpURLConnection.HTTP_CREATED) {
                result = "密码修改成功";
            } else {
                JSONObject json = new JSONObject(result);
                if (json.has("Message")) {
                    result = json.getString("Message");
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
            result = e.getMessage();
        } catch (JSONException e) {
            code = 200001;
            result = e.getMessage();
        }
        return code + "@#" + result;
    }

    /**
     * Follows the same flow as sendVerificationCode, posting to sendModifyPasswordCodeUrl. On 201
     * it returns the same fixed message.
     */
    public static String sendResetCode(YZMData yzmData) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(yzmData);
        HttpUtil.authToken = "LoginRegist";
        int code = 100000;
        String result = "";
        try {
            result = HttpUtil.sendRequest(ApiConfig.sendModifyPasswordCodeUrl, "POST", "application/json",
                    jsonStr, 8000, 55000);
            code = HttpUtil.responseCode;
            if (code == HttpURLConnection.HTTP_CREATED) {
                result = "获取成功，请注意接收短信";
            } else {
                JSONObject json = new JSONObject(result);
                if (json.has("Message")) {
                    result = json.getString("Message");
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
            result = e.getMessage();
        } catch (JSONException e) {
            code = 200001;
            result = e.getMessage();
        }
        return code + "@#" + result;
    }
}
