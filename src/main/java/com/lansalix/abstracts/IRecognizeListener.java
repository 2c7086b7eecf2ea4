package com.lansalix.abstracts;

import com.iflytek.cloud.SpeechError;

/**
 * 语音识别监听类
 */
public interface IRecognizeListener {
    /**
     * Results arrive as plain strings, while errors use the iFlytek SpeechError type.
     */
    public  void onBeginOfSpeech();
    public  void onEndOfSpeech();
    /**
     * 识别结果
     * @param results  语音识别结果
     */
    public  void onResult(String results) ;
    /**
     * 识别回调错误
     */
    public  void onError(SpeechError error);
    /**
     * 音量回调
     * @param volume  音量值
     * @param data    音频数据
     */
    public  void onVolumeChanged(int volume, byte[] data) ;
}
