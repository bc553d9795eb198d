/*
 * Parses a JSON array read from the first line of a reader, so the whole array must sit on that
 * one line. One overload keeps the raw objects whose Team matches the given team; the other builds
 * a PhotoData for every object from its ID, PClassDesc and Required fields.
 */
package com.evrebex.upload;

import app.common.TextFileReader;

import com.evrebex.model.utils.PhotoData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取assets中的检测项目和拍照项目，Json须在一行内
 */
public class JsonArrayLoader {

    /**
     * 按照组别读取检测项目(c1.json)
     */
    public static JSONArray load(InputStreamReader reader, String team) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        String result = TextFileReader.readFirstLine(reader);
        // A malformed line or an empty reader makes this constructor throw JSONException, which
        // this overload passes to the caller.
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json_data = jsonArray.optJSONObject(i);
            // The match is exact and case-sensitive; an object without Team makes getString throw,
            // which ends the whole load.
            if (team.equals(json_data.getString("Team"))) {
                list.put(json_data);
            }
        }
        return list;
    }

    /**
     * 读取拍照项目(jcpz.json)
     */
    public static ArrayList<PhotoData> load(InputStreamReader reader) throws IOException {
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        try {
            String result = TextFileReader.readFirstLine(reader);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                // A missing ID, PClassDesc or Required makes getString throw and stops the loop at
                // that entry.
                PhotoData photoData = new PhotoData(json_data.getString("ID"), json_data.getString("PClassDesc"));
                photoData.setRequired(json_data.getString("Required"));
                list.add(photoData);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return list;
    }
}
