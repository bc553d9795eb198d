/*
 * Fetches brand and model data from the server and builds selection lists from the returned JSON
 * text. The static fetchBrandModels returns "code@#message"; when the code is 200, the message is
 * the raw body. That body can be passed to loadBrands for every brand, and with a chosen
 * BrandValue to loadModels for that brand's models. Both list builders put a blank entry first.
 */
package com.evrebex.api.client;

import android.content.Context;

import app.net.HttpUtil;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.utils.wjj.PP1Data;
import com.evrebex.model.utils.wjj.XH1Data;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌型号获取
 */
public class BrandModelLoader {
    private Context context;

    /** 构造器 */
    public BrandModelLoader(Context context){
        this.context = context;
    }

    /**
     * 请求品牌型号数据，返回 "状态码@#内容"
     */
    public static String fetchBrandModels(String token){
        // This text stays only on a socket timeout, because that catch sets the code alone.
        String message = "网络超时，请检查网络状态";
        int code = 0;

        try {
            // The token goes into a static field of HttpUtil before the call, and the status is
            // read back from its static responseCode just after.
            HttpUtil.authToken = token;
            String response = HttpUtil.sendRequest(ApiConfig.brandModelUrl , "GET" , "application/json" , "" , 8000 , 55000);

            code = HttpUtil.responseCode;
            message = response;
            if (code != java.net.HttpURLConnection.HTTP_OK) {
                // A body that contains '{' is parsed as JSON, and its "Message" replaces the raw
                // text. If that key is absent, a JSONException is thrown and the result becomes
                // code 200001.
                if (response.indexOf("{") != -1) {
                    JSONObject json = new JSONObject(response);
                    message = json.getString("Message");
                }
            }

        } catch (SocketTimeoutException ex) {
            // 100000 reports any network failure and 200001 a parse failure, so neither can be
            // confused with an HTTP status.
            code = 100000;
        } catch (ConnectException ex) {
            code = 100000;
            message = "网络连接有问题，请检查网络状态";
        } catch (IOException ex) {
            code = 100000;
            message = ex.getMessage();
        } catch (JSONException ex) {
            code = 200001;
            message = ex.getMessage();
        }
        // For example, a successful call gives "200@#" followed by the body, and a refused
        // connection gives "100000@#" followed by the connection-problem text.
        return String.valueOf(code) + "@#" + message;
    }

    /**
     * 加载品牌型号数组
     * @return 所选品牌的型号列表（型号, 高度），首项为空
     * @throws JSONException json解析错误
     */
    public ArrayList<XH1Data> loadModels(String brand, String models) throws JSONException {
        ArrayList<XH1Data> list = new ArrayList<XH1Data>();
        list.add(new XH1Data("", ""));
        JSONArray jsonArray = new JSONArray(models);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json_data = jsonArray.optJSONObject(i);
            // Only the first entry whose BrandValue equals brand is used, and break stops the
            // search there. An unknown brand leaves just the blank entry.
            if (json_data.getString("BrandValue").equals(brand)){
                JSONArray json_models = json_data.getJSONArray("Models");
                for (int j=0; j < json_models.length(); j++){
                    JSONObject json_model = json_models.optJSONObject(j);
                    list.add(new XH1Data(json_model.getString("Model"),json_model.getString("PHeight")));
                }
                break;
            }
        }
        return list;
    }

    /**
     * Adds each entry's BrandValue as the code and its Brand as the text. BrandValue is the value
     * loadModels compares against.
     */
    public ArrayList<PP1Data> loadBrands(String models) throws JSONException {
        ArrayList<PP1Data> list = new ArrayList<PP1Data>();
        list.add(new PP1Data("", ""));
        JSONArray jsonArray = new JSONArray(models);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json_data = jsonArray.optJSONObject(i);
            list.add(new PP1Data(json_data.getString("BrandValue"),json_data.getString("Brand")));
        }
        return list;
    }
}
