/*
 * Carries one answer to a result processor: a numeric type for the service that produced it, the
 * answer JSON and the question text. Both strings start empty, not null.
 */
package com.lansalix.bean;

/**
 * 交给 IResultProcessor 的回复：type 1 为自研语义(reeman)，2 为讯飞语义
 */
public class ReemanResult {
    private int type;
    private String json = "";
    private String rawText = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }
}
