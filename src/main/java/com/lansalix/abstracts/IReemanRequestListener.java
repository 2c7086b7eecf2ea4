/*
 * Callback that receives one text reply as a plain string.
 */
package com.lansalix.abstracts;

/**
 * reeman  回复监听类
 */
public interface  IReemanRequestListener {
    void onResult(String text);
}
