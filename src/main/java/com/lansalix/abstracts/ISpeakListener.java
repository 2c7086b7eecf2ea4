package com.lansalix.abstracts;

import com.iflytek.cloud.SpeechError;

/**
 * 语音回调监听
 */
public interface ISpeakListener {
    /**
     * 合成结束回调
     * @param result   合成错误信息
     */
    public void onSpeakOver(SpeechError result);
    /**
     * 外部停止合成
     */
    public void onInterrupted();

    /**
     * 合成开始执行回调
     */
    public void onSpeakBegin(String text);
}
