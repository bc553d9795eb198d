/*
 * Loads lookup lists bundled as JSON assets and turns each into a list of code/description pairs
 * for selection lists. Each method opens an asset through the Context, reads only its first line
 * with TextFileReader.readFirstLine, and parses that text as a JSON array. Five of the six methods
 * put an empty ("", "") entry first. The assx.json methods walk a nested tree in which each node
 * has "ID" and "Value" and keeps its children under "detail1", "detail2" or "detail3", choosing
 * one branch per level by ID. The first two methods pass I/O and JSON errors to the caller; the
 * assx.json methods print them and return what they have built.
 */
package com.evrebex.api.client;

import app.common.TextFileReader;

import android.content.Context;

import com.evrebex.model.utils.CommonData;
import com.evrebex.model.utils.SSXData;
import com.evrebex.model.utils.wjj.SBLXData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetDataLoader {
    private Context context;
    /**
     * Holds the reader of the most recent load; every load method assigns a new one here.
     */
    InputStreamReader reader;


    public AssetDataLoader(Context context) {
        this.context = context;
    }

    /**
     * Each element of sblx.json becomes an (ItemClassId, ItemClassDesc) pair. An asset with three
     * elements yields a list of four, with the blank entry at index 0.
     */
    public ArrayList<SBLXData> loadSblxList() throws IOException,JSONException {
        ArrayList<SBLXData> list = new ArrayList<SBLXData>();
        list.add(new SBLXData("", ""));
        reader = new InputStreamReader(context.getAssets().open("sblx.json"));
        // The first line is a bare JSON array, so it is wrapped as the value of key K to form an
        // object that JSONObject can parse. The org.json parser accepts the unquoted key, and
        // getJSONArray("K") takes the array back out.
        String jsonStr = "{K:"+TextFileReader.readFirstLine(reader)+"}";
        JSONObject jSonData = new JSONObject(jsonStr);
        JSONArray jsonArray = jSonData.getJSONArray("K");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json_data = jsonArray.optJSONObject(i);
            list.add(new SBLXData(json_data.getString("ItemClassId"), json_data.getString("ItemClassDesc")));
        }
        return list;
    }

    /**
     * Works for any asset whose first line is an array of objects with "LDGUID" and "DESC0". A
     * missing asset throws IOException, and a missing key throws JSONException, so no partial list
     * is returned.
     */
    public ArrayList<CommonData> loadCommonList(String fileName) throws IOException, JSONException {
        ArrayList<CommonData> list = new ArrayList<CommonData>();
        list.add(new CommonData("", ""));
        reader = new InputStreamReader(context.getAssets().open(fileName));
        String result = TextFileReader.readFirstLine(reader);
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json_data = jsonArray.optJSONObject(i);
            list.add(new CommonData(json_data.getString("LDGUID"), json_data.getString("DESC0")));
        }
        return list;
    }

    /**
     * Returns the third-level entries under top node id1 and its child id2. For example, with id1
     * "A" and id2 "B", it finds the top entry whose ID is "A", parses its detail1, finds the child
     * whose ID is "B", and adds each (ID, Value) pair in that child's detail2. If nothing matches,
     * only the blank entry comes back. The loops never break, so entries that share an ID all add
     * their children.
     */
    public ArrayList<SSXData> loadSsxTwoLevels(String id1, String id2) {
        ArrayList<SSXData> list = new ArrayList<SSXData>();
        try {
            list.add(new SSXData("", ""));
            reader = new InputStreamReader(context.getAssets().open("assx.json"));
            String result = TextFileReader.readFirstLine(reader);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                if (id1.equals(json_data.getString("ID"))) {
                    // getString gives the child list as text, which is parsed again as a separate
                    // array.
                    JSONArray json_detail1 = new JSONArray(json_data.getString("detail1"));

                    for (int j = 0; j < json_detail1.length(); j++) {
                        JSONObject json_data1 = json_detail1.optJSONObject(j);
                        if (id2.equals(json_data1.getString("ID"))) {
                            JSONArray json_detail2 = new JSONArray(json_data1.getString("detail2"));
                            for (int k = 0; k < json_detail2.length(); k++) {
                                JSONObject json_data2 = json_detail2.optJSONObject(k);
                                list.add(new SSXData(json_data2.getString("ID"), json_data2.getString("Value")));
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, whether a missing asset, bad JSON or a missing key, ends the walk here.
            // The caller then gets the list built so far, which may hold only the blank entry.
            ex.printStackTrace();
        }
        return list;

    }

    /**
     * Follows the same path as loadSsxTwoLevels one level deeper. It matches id1, then id2, then
     * id3, and collects the (ID, Value) pairs in the matched node's detail3.
     */
    public ArrayList<SSXData> loadSsxThreeLevels(String id1, String id2, String id3) {
        ArrayList<SSXData> list = new ArrayList<SSXData>();
        try {
            list.add(new SSXData("", ""));
            reader = new InputStreamReader(context.getAssets().open("assx.json"));
            String result = TextFileReader.readFirstLine(reader);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                if (id1.equals(json_data.getString("ID"))) {
                    JSONArray json_detail1 = new JSONArray(json_data.getString("detail1"));

                    for (int j = 0; j < json_detail1.length(); j++) {
                        JSONObject json_data1 = json_detail1.optJSONObject(j);
                        if (id2.equals(json_data1.getString("ID"))) {
                            JSONArray json_detail2 = new JSONArray(json_data1.getString("detail2"));

                            for (int k = 0; k < json_detail2.length(); k++) {
                                JSONObject json_data2 = json_detail2.optJSONObject(k);
                                if (id3.equals(json_data2.getString("ID"))) {
                                    JSONArray json_detail3 = new JSONArray(json_data2.getString("detail3"));
                                    for (int x = 0; x < json_detail3.length(); x++) {
                                        JSONObject json_data3 = json_detail3.optJSONObject(x);
                                        list.add(new SSXData(json_data3.getString("ID"), json_data3.getString("Value")));
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
    /**
     * The top entries of assx.json (the countries), with no placeholder first.
     */
    public ArrayList<SSXData> loadSsxTopLevel() {
        // Reads only the ID and Value of each top entry; the detail arrays are not parsed. On
        // failure, the entries read so far are returned, and that may be none.
        ArrayList<SSXData> list = new ArrayList<SSXData>();
        try {
            reader = new InputStreamReader(context.getAssets().open("assx.json"));
            JSONArray jsonArray = new JSONArray(TextFileReader.readFirstLine(reader));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                list.add(new SSXData(json_data.getString("ID"), json_data.getString("Value")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /*
    * 读省市县区数据
    * */
    public ArrayList<SSXData> loadSsxOneLevel(String id1) {
        // Lists the children of the top entry whose ID is id1. If the asset is not empty, a null
        // id1 throws at the first comparison. The catch absorbs that, leaving only the blank
        // entry.
        ArrayList<SSXData> list = new ArrayList<SSXData>();
        try {
            list.add(new SSXData("", ""));
            reader = new InputStreamReader(context.getAssets().open("assx.json"));
            String result = TextFileReader.readFirstLine(reader);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                if (id1.equals(json_data.getString("ID"))) {
                    JSONArray json_detail1 = new JSONArray(json_data.getString("detail1"));
                    for (int j = 0; j < json_detail1.length(); j++) {
                        JSONObject json_data1 = json_detail1.optJSONObject(j);
                        list.add(new SSXData(json_data1.getString("ID"), json_data1.getString("Value")));
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }


}
