/*
 * Turns one dictation result JSON into text by joining the first candidate word of each segment.
 * For example, ws [{cw:[{w:"今天"}]},{cw:[{w:"天气"}]}] gives "今天天气". Malformed input yields "".
 */
package com.lansalix.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果解析
 */
public class JsonParser {

    /**
     * ws[i].cw[0].w 按顺序拼接；无法解析时返回 ""
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            return "";
        }
        return text.toString();
    }
}
