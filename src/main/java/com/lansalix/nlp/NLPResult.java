/*
 * Parses a semantic-understanding JSON reply once, in the constructor, into the raw recognised
 * text and the answer text. The three getters then only return what was parsed. Any parse failure
 * is printed and leaves the affected fields as empty strings, never null.
 */
package com.lansalix.nlp;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 语义理解解析
 */
public class NLPResult {

    /**
     * Unused by the parsing code shown.
     */
    private  String TAG = "NLPResult";
    private String mRawtext = "";
    private String mJson = "";
    // 语义理解回复结果
    private String mIflyAnswer= "";

    /**
     * Parsing runs only here, so a new instance is needed for each reply.
     */
    public NLPResult(String json){
        parseResult(json);
    }

    /**
     * 解析json字符串结果
     * @param json   待解析的json字符串
     */
    private void parseResult(String json){
        try{
            // Empty or null input is routed to the catch block, leaving mJson, mRawtext and
            // mIflyAnswer all as "".
            if (TextUtils.isEmpty(json)){
                throw new Exception();
            }
            // Stored before the JSON is parsed, so getmJson returns the raw string even when it is
            // not valid JSON.
            mJson = json;
            JSONObject rootObject = new JSONObject(json);
            parseRawtext(rootObject);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 解析rawtext   识别结果
     * @param answerObject
     */
    private void parseRawtext(JSONObject answerObject){
        try{
            // optString yields "" when the top-level "text" key is missing. For example,
            // {"text":"hi","answer":{"text":"hello"}} gives rawtext "hi" and answer "hello".
            mRawtext = answerObject.optString("text");
           if (answerObject != null){
               JSONObject ansObj = answerObject.optJSONObject("answer");
               // Without an "answer" object, mIflyAnswer keeps its initial "".
               if (ansObj != null){
                   String anstext = ansObj.optString("text");
                   if (TextUtils.isEmpty(anstext)){
                       mIflyAnswer = "";
                   }else{
                       mIflyAnswer = anstext;
                   }
               }
           }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getmRawtext() {
        return mRawtext;
    }

    public String getmJson() {
        return mJson;
    }

    public String getmIflyAnswer() {
        return mIflyAnswer;
    }
}
