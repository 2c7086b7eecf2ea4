/*
 * Drives speech recognition, text understanding and speech synthesis from messages posted to this
 * Handler, chosen by msg.what. Recognized speech, or text sent with 1006, goes through
 * handleResult, which starts two concurrent queries, each on its own thread: a reeman HTTP request
 * and an iFlytek TextUnderstander request. Both replies return to this handler as messages 5008
 * and 5010. There curRawText, iflyAnswer and hasAnswer decide which single answer reaches the
 * IResultProcessor: a reeman answer wins, and the semantic answer is used only once reeman has
 * failed. Each delivered answer is also uploaded on a background thread, and recognizer and
 * synthesizer settings live in fields that are reapplied when a session starts.
 */
package com.lansalix.processor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.lansalix.abstracts.IRecognizeListener;
import com.lansalix.abstracts.IReemanRequestListener;
import com.lansalix.abstracts.IResultProcessor;
import com.lansalix.abstracts.ISpeakListener;
import com.lansalix.bean.ReemanResult;
import com.lansalix.nlp.NLPResult;
import com.lansalix.util.FileUtil;
import com.lansalix.util.HttpUtil;
import com.lansalix.util.JsonParser;
import com.lansalix.util.PathManager;
import com.lansalix.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implicit super constructor is the no-argument Handler one, which binds to the creating
 * thread's Looper, so an instance must be built on a thread that has a Looper.
 */
public class SpeechHandler extends Handler {
	private final String TAG = "ReemanSpeechHandler";

	private SpeechRecognizer mIat = null;
	private TextUnderstander mTextUnderstander = null;
	private SpeechSynthesizer mSpeechSynthesizer = null;
	/**
	 * Scene sent to the text understander; if it is empty when a query runs, it is replaced with
	 * "main" and keeps that value.
	 */
	private String AIScene = "";

	/**
	 * Intent extra keys: SPEAKTXT holds the text for message 3001, UNDERSTANDTXT the query for
	 * messages 1006 and 1008.
	 */
	public static final String SPEAKTXT = "SpeakTxt";
	public static final String UNDERSTANDTXT = "UnderstandTxt";


	/**
	 * Synthesis defaults, passed as strings on every startSpeak; the four-argument setSpeakParams
	 * overrides them.
	 */
	private String voicer = "jiajia";
	private String speed = "50";
	private String pitch = "50";
	private String volume = "30";
	

	/**
	 * Recognition defaults in milliseconds: 4000 ms of leading and trailing silence, 60000 ms of
	 * speech and a 3000 ms network timeout. An s_language of "en_us" selects English; any other
	 * value is sent as a Chinese accent.
	 */
	private String vad_bos = "4000";
	private String vad_eos = "4000";
	private String speech_timeout = "60000";
	private String net_timeout = "3000";
	private String s_language = "mandarin";

	/**
	 * speakListener is the current caller's listener, lastSpeakListener the one it replaced, and
	 * mViewSpeakListener an extra listener told about every utterance.
	 */
	private ISpeakListener speakListener;
	private ISpeakListener mViewSpeakListener;
	private ISpeakListener lastSpeakListener;
	/**
	 * Target of the reply messages posted from worker threads.
	 */
	private SpeechHandler sHandler;
	private IResultProcessor resultProcessor;
	private IRecognizeListener userListener;

	/**
	 * Text of the query whose replies are still wanted; replies whose rawtext differs are dropped,
	 * and it is empty when no query is active.
	 */
	private String curRawText = "";
	/**
	 * Semantic JSON held while the reeman reply for curRawText is still pending.
	 */
	private String iflyAnswer = "";
	private ReemanResult reemanResult;
	/**
	 * When false, message 1001 only cancels recognition; it is set through message 5011.
	 */
	private boolean canAIUI = true;
	/**
	 * Reply state for curRawText: 0 none yet, 1 reeman answered, 2 semantic answer held in
	 * iflyAnswer, -1 reeman failed and no semantic answer has arrived yet.
	 */
	private int hasAnswer = 0;
	/**
	 * Recognized segments keyed by their sn field; LinkedHashMap keeps them in arrival order, and
	 * startRecognize clears them.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	
	/**
	 * AppID is sent with every reeman query and upload; RegZonn is the zone used when a query
	 * carries none.
	 */
	private String AppID = "";
	private String RegZonn = "";
	public SpeechHandler(Context context, SpeechRecognizer mIat,  TextUnderstander mTextUnderstander,SpeechSynthesizer mSpeechSynthesizer) {
		this.mIat = mIat;
		this.mTextUnderstander = mTextUnderstander;
		this.mSpeechSynthesizer = mSpeechSynthesizer;
						
		// The field starts null, so this branch always runs and sHandler is this handler.
		if (sHandler == null) {
			sHandler = this;
		}
		AppID = ReemanAiJni.AppId();
	}
	

	public void handleMessage(Message msg) {
		// Codes not listed below are ignored. Cases that read an Intent from msg.obj return early,
		// with no state change, when it is missing.
		Log.d(TAG, "handleMessage msg=" + (msg == null ? "null" : msg.what));
		if (msg == null) {
			Log.i(TAG, "msg is null ");
			return;
		}
		Intent ifly_intent = null;
		String ifly_text = "";

		Intent reeman_intent = null;
		String reeman_text = "";
		String reeman_zonn = "";

		Intent ttsParams = null;
		String txt = "";
		switch (msg.what) {
		// 语音识别监听事件开始
		case 1001: {
			startRecognize();
			break;
		}
		case 1002: {
			stopRecognize();
			break;
		}
		case 1006: {
			ifly_intent = (Intent) msg.obj;
			if (ifly_intent == null) {
				Log.i(TAG, "CALL_START_IFLY_TEXT_RECOGNIZE txt is null!");
				return;
			}
			ifly_text = ifly_intent.getStringExtra(UNDERSTANDTXT);
			handleResult(ifly_text);
			break;
		}
		case 1007: {
			stopIflyUnderstand();
			break;
		}
		case 1008:{
			reeman_intent = (Intent) msg.obj;
			if (reeman_intent == null) {
				Log.i(TAG, "CALL_START_REEMAN_TEXT_RECOGNIZE txt is null!");
				return;
			}
			reeman_text = reeman_intent.getStringExtra(UNDERSTANDTXT);
			reeman_zonn = reeman_intent.getStringExtra("underzonn");
			
			// The reset comes before validation, so even a rejected text stops replies to the
			// previous query from matching.
			curRawText = "";
			if (TextUtils.isEmpty(reeman_text)) {
				break;
			}
			String ftext = StringUtils.filterSpecCharRec(reeman_text);
			// No request is sent when filtering leaves fewer than two characters, for example a
			// single character.
			if (TextUtils.isEmpty(ftext) || ftext.length() < 2) {
				break;
			}
			curRawText = reeman_text;
			iflyAnswer = "";
			hasAnswer = 0;
			// Only the reeman request is sent here, so if reeman fails, hasAnswer stays -1 and
			// nothing is delivered for this text. An empty "underzonn" extra falls back to
			// RegZonn.
			reemanTextUnderstand(reeman_zonn, reeman_text);
			break;
		}
		case 1009:{
			stopReemanUnderstand();
			break;
		}
		// 语音合成监听事件开始
		case 3001: {
			ttsParams = (Intent) msg.obj;
			if (ttsParams == null) {
				Log.i(TAG, "speak txt is null!");
				return;
			}
			txt = ttsParams.getStringExtra(SPEAKTXT);
			startSpeak(txt);
			break;
		}
		case 3002: {
			stopSpeak();
			break;
		}
		case 3003: {
			pauseSpeak();
			break;
		}
		case 3004: {
			resumeSpeak();
			break;
		}
		// 语音识别参数配置开始
		case 5001: {
			// updateLexicon is issued before setRecognizeParam resets and rebuilds the recognizer
			// parameters.
			uploadWords();
			setRecognizeParam();
			break;
		}
		// 语音合成参数配置开始
		case 5003: {
			setSpeakParams();
			break;
		}
		case 5011: {
			Intent controller = (Intent) msg.obj;
			if (controller == null) {
				return;
			}
			// The extra defaults to true when absent.
			canAIUI = controller.getBooleanExtra("recog_aiui", true);
			break;
		}
		case 5008: {
			Bundle data = msg.getData();
			if(data != null){
				String rawText = data.getString("rawtext");
				String answer = data.getString("answer");
				// A failure counts only for the current query. If the semantic answer is already
				// held (hasAnswer 2), it is delivered now; otherwise hasAnswer becomes -1, so case
				// 5010 delivers the semantic reply when it arrives.
				if("reemanfail".equals(answer) && curRawText.equals(rawText)){
					//reeman失败
					if(hasAnswer == 2){
						//语义
						reemanResult = new ReemanResult();
						reemanResult.setType(2);//语义
						reemanResult.setJson(iflyAnswer);
						// uploadServer reads the question for type 2 from the semantic JSON
						// itself, so an empty string is passed.
						uploadServer(2, "", iflyAnswer);
						if(resultProcessor != null){
							Log.v(TAG, "answer come from 2");
							resultProcessor.onPartialResult(reemanResult);
						}
					}else{
						hasAnswer = -1;
					}
				}else if(curRawText.equals(rawText)){
					//可能是reeman情况 || 语义情况
					try{
						// A null or non-JSON answer throws here, and the catch below treats it as
						// a reeman failure.
						JSONObject root = new JSONObject(answer);
						int code = root.optInt("Code");
						// Only these two codes count as a reeman answer; any other Code takes the
						// same path as a failure.
						if(code == ReemanError.ERROR_ONE_ANSWER || code == ReemanError.ERROR_MUL_ANSWER){
							//reeman
							hasAnswer = 1;
							reemanResult = new ReemanResult();
							reemanResult.setType(1);//reeman
							reemanResult.setJson(answer);
							reemanResult.setRawText(rawText);
							// For type 1 the upload sends the raw query together with the Data
							// field of this JSON.
							uploadServer(1, rawText, answer);
							if(resultProcessor != null){
								Log.v(TAG, "answer come from 1");
								resultProcessor.onPartialResult(reemanResult);
							}
						}else{
							if(hasAnswer == 2){
								//语义
								reemanResult = new ReemanResult();
								reemanResult.setType(2);//语义
								reemanResult.setJson(iflyAnswer);
								uploadServer(2, "", iflyAnswer);
								if(resultProcessor != null){
									Log.v(TAG, "answer come from 2");
									resultProcessor.onPartialResult(reemanResult);
								}
							}else{
								hasAnswer = -1;
							}
						}
					}catch(Exception e){
						//reeman失败
						if(hasAnswer == 2){
							//语义
							reemanResult = new ReemanResult();
							reemanResult.setType(2);//语义
							reemanResult.setJson(iflyAnswer);
							uploadServer(2, "", iflyAnswer);
							if(resultProcessor != null){
								Log.v(TAG, "answer come from 2");
								resultProcessor.onPartialResult(reemanResult);
							}
						}else{
							hasAnswer = -1;
						}
					}
				}
				// A reply to an earlier query neither answers nor fails the current one.
			}
			break;
		}
		// Reply of the semantic request. It is delivered only after reeman failed; with 1 it is
		// ignored, and with 0 it is held until the reeman reply decides. A reply to an earlier
		// query is ignored.
		case 5010: {
			Bundle data = msg.getData();
			if(data == null){
				return;
			}
			String rawText = data.getString("rawtext");
			String answer = data.getString("answer");
			// With a reeman answer already delivered, the semantic reply is dropped.
			if(hasAnswer == 1){
				//reeman
			}else if(hasAnswer == -1){
				//reeman失败
				if(data != null){
					// Only a reply for the current query is delivered; a reply to an earlier query
					// does nothing.
					if(curRawText.equals(rawText)){
						reemanResult = new ReemanResult();
						reemanResult.setType(2);//语义
						reemanResult.setJson(answer);
						uploadServer(2, "", answer);
						if(resultProcessor != null){
							Log.v(TAG, "answer come from 2");
							resultProcessor.onPartialResult(reemanResult);
						}
					}
				}
			}else if(curRawText.equals(rawText)){
				// The reply is held rather than delivered because the reeman reply may still win;
				// case 5008 delivers it if reeman fails.
				iflyAnswer = answer;
				hasAnswer = 2;
			}
			break;
		}
		default:{
			break;
		}
		}
	}

	/**
	 * 开始录音
	 */
	private void startRecognize() {
		// Any running session is cancelled first, so a second 1001 restarts listening; with
		// canAIUI false the method ends after this cancel.
		stopRecognize();
		if (!canAIUI) {
			return;
		}
		// 每次开始语音识别时清空初始化
		mIatResults.clear();
		if (mIat != null) {
			// Endpoint and timeout values are reapplied on every start, so they are in force after
			// setRecognizeParam has cleared the parameters.
			mIat.setParameter("vad_bos", vad_bos);
			mIat.setParameter("vad_eos", vad_eos);
			mIat.setParameter("speech_timeout", speech_timeout);
			mIat.setParameter("timeout", net_timeout);
			int ret = mIat.startListening(mRecognizerListener);
			Log.v(TAG, "startRecognize: " + ret);
		}
	}

	private void stopRecognize() {
		if (mIat != null) {
			mIat.cancel();
			Log.v(TAG, "stopRecognize");
		} 
	}
	
	public boolean isRecognizing(){
		if (mIat != null) {
			Log.v(TAG, "isRecognizing: " + mIat.isListening());
			return mIat.isListening();
		} else {
			return false;
		}
	}

	/**
	 * 设置语音合成播放监听
	 * 
	 * @param speakListener
	 */
	public void setSpeakListener(ISpeakListener speakListener) {
		// The replaced listener moves to lastSpeakListener, which receives onInterrupted on event
		// 21002. If a caller sets its listener before speaking, the caller whose speech was cut
		// off is the one told.
		this.lastSpeakListener = this.speakListener;
		this.speakListener = speakListener;
	}
	
	public void setViewSpeakListener(ISpeakListener s) {
		// A null argument is ignored, so once set, the view listener cannot be cleared here.
		if (s != null) {
			this.mViewSpeakListener = s;
		}
	}
	/**
	 * 开始语音合成播放
	 * 
	 * @param speakTxt
	 */
	public void startSpeak(String speakTxt) {
		// The current utterance is stopped first. Listeners get onSpeakBegin before startSpeaking
		// is called, and onSpeakOver later from mSynthesizerListener.onCompleted.
		stopSpeak();
		// Without a synthesizer no listener is notified.
		if (null == mSpeechSynthesizer) {
			Log.e(TAG, "synthesizer not inited yet");
			return;
		} else {
			Log.v(TAG, "onSpeakBegin");

			if (speakListener != null) {
				speakListener.onSpeakBegin(speakTxt);
			}
			if (mViewSpeakListener != null) {
				mViewSpeakListener.onSpeakBegin(speakTxt);
			}
			// Stored voice settings are applied again on each utterance.
			mSpeechSynthesizer.setParameter("voice_name", this.voicer);
			mSpeechSynthesizer.setParameter("speed", this.speed);
			mSpeechSynthesizer.setParameter("pitch", this.pitch);
			mSpeechSynthesizer.setParameter("volume", this.volume);
			mSpeechSynthesizer.setParameter("request_audio_focus", "false");
			mSpeechSynthesizer.startSpeaking(speakTxt, mSynthesizerListener);
		}
	}

	/**
	 * 停止播放
	 */
	private void stopSpeak() {
		if (null != mSpeechSynthesizer) {
			// Stop, pause and resume act only while isSpeaking reports true; otherwise they do
			// nothing.
			if (mSpeechSynthesizer.isSpeaking()) {
				mSpeechSynthesizer.stopSpeaking();
			}
		}
	}

	/**
	 * 暂停播放
	 */
	private void pauseSpeak() {
		if (null != mSpeechSynthesizer) {
			if (mSpeechSynthesizer.isSpeaking()) {
				mSpeechSynthesizer.pauseSpeaking();
			}
		}
	}

	/**
	 * 继续播放
	 */
	private void resumeSpeak() {
		if (null != mSpeechSynthesizer) {
			if (mSpeechSynthesizer.isSpeaking()) {
				mSpeechSynthesizer.resumeSpeaking();
			}
		}
	}

	/**
	 * 是否正在播放
	 * 
	 * @return
	 */
	public boolean isSpeaking() {
		Log.v(TAG, "isSpeaking");
		return mSpeechSynthesizer.isSpeaking();
	}

	public void setAIScene(String s){
		// Takes effect at the next semantic query; null or empty falls back to "main" there.
		AIScene = s;
	}
	
	/**
	 * 设置识别参数，在初始化之后调用
	 */
	private void setRecognizeParam() {
		// 清空参数
		mIat.setParameter("params", null);
		// 设置识别引擎
		mIat.setParameter("engine_type", "cloud");
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		// Example: s_language "en_us" gives language en_us with no accent, while the default
		// "mandarin" gives language zh_cn with accent mandarin.
		if (s_language.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
			mIat.setParameter("accent", null);
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", s_language);
		}
		mIat.setParameter("request_audio_focus", "false");
		// 设置不唤起音频焦点

		mIat.setParameter("asr_ptt", "0");
		mIat.setParameter("sample_rate", "16000");

	}
	
	/**
	 * 设置识别基本参数，在初始化之后调用
	 * 
	 * @param bos
	 *            :设置静音超时时间，即用户多长时间不说话则当做超时处理（毫秒）
	 * @param eos
	 *            :设置后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音（毫秒）
	 * @param speechtimeout
	 *            :设置语音输入超时时间（毫秒）
	 * @param nettimeout
	 *            :设置网络超时时间（毫秒）
	 */
	public void setRecogParams(String bos, String eos, String speechtimeout,
			String nettimeout, String language) {
		// Null or empty arguments keep the stored value; setRecogParams(null, "2000", null, null,
		// null) changes only vad_eos, to 2000. Stored values are pushed to the recognizer at once.
		if (bos != null && bos.length() > 0) {
			vad_bos = bos;
		}
		if (eos != null && eos.length() > 0) {
			vad_eos = eos;
		}
		if (speechtimeout != null && speechtimeout.length() > 0) {
			speech_timeout = speechtimeout;
		}
		if (nettimeout != null && nettimeout.length() > 0) {
			net_timeout = nettimeout;
		}
		if (language != null && language.length() > 0) {
			s_language = language;
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", vad_bos);
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", vad_eos);
		// 设置语音输入超时时间
		mIat.setParameter("speech_timeout", speech_timeout);
		// 设置网络超时时间
		mIat.setParameter("timeout", net_timeout);

		// Same language rule as setRecognizeParam and iflyTextUnderstand.
		if (s_language.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
			mIat.setParameter("accent", null);
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", s_language);
		}
	}
	
	/**
	 * 合成参数设置，初始化之后调用
	 */
	private void setSpeakParams() {
		// The local engine is used when SpeechUtility reports its service installed, otherwise the
		// cloud engine.
		if (SpeechUtility.getUtility().checkServiceInstalled()) {
			mSpeechSynthesizer.setParameter("engine_type",
					"local");
		} else {

			mSpeechSynthesizer.setParameter("engine_type",
					"cloud");
		}
		mSpeechSynthesizer.setParameter("stream_type", "3");
		mSpeechSynthesizer.setParameter("request_audio_focus",
				"false");
	}
	/**
	 * 设置语音合成属性，在初始化之后调用
	 * 
	 * @param VOICE_NAME
	 *            : 发音人
	 * @param SPEED
	 *            : 语速
	 * @param PITCH
	 *            : 音调
	 * @param VOLUME
	 *            : 音量
	 */
	public void setSpeakParams(String VOICE_NAME, String SPEED, String PITCH,
			String VOLUME) {
		// As with the recognizer settings, null or empty keeps the stored value;
		// setSpeakParams(null, "70", null, null) changes only speed.
		if (VOICE_NAME != null && VOICE_NAME.length() > 0) {
			voicer = VOICE_NAME;
		}
		if (SPEED != null && SPEED.length() > 0) {
			speed = SPEED;
		}
		if (PITCH != null && PITCH.length() > 0) {
			pitch = PITCH;
		}
		if (VOLUME != null && VOLUME.length() > 0) {
			volume = VOLUME;
		}
		mSpeechSynthesizer.setParameter("voice_name", voicer);
		mSpeechSynthesizer.setParameter("speed", speed);
		mSpeechSynthesizer.setParameter("pitch", pitch);
		mSpeechSynthesizer.setParameter("volume", volume);
	}

	/**
	 * 语音识别监听
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		// Each callback is forwarded to userListener when one is set.
		@Override
		public void onBeginOfSpeech() {
			if (userListener != null) {
				userListener.onBeginOfSpeech();
			}
		}

		@Override
		public void onError(SpeechError error) {
			Log.v(TAG, "onError: " + error.getErrorCode());
			if (userListener != null) {
				userListener.onError(error);
			}
		}

		@Override
		public void onEndOfSpeech() {
			Log.v(TAG, "onEndOfSpeech");
			if (userListener != null) {
				userListener.onEndOfSpeech();
			}
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every result, partial or last, is merged by printResult and passed to handleResult.
			// Each longer text therefore starts a new query, and replies for the shorter one stop
			// matching curRawText.
			String txt = printResult(results);
			if (userListener != null) {
				userListener.onResult(txt);
			}
			handleResult(txt);
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			if (userListener != null) {
				userListener.onVolumeChanged(volume, data);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			Log.v(TAG, "onEvent eventType：" + eventType);
			// 收到该事件时重新开始识别
			if (20001 == eventType) {
				// Event type 20001 restarts listening through startRecognize, which also cancels
				// the session and clears mIatResults.
				startRecognize();
			}
		}
	};

	/**
	 * 语音合成监听事件
	 */
	private SynthesizerListener mSynthesizerListener = new SynthesizerListener() {
		// Only completion and event 21002 are acted on; the other callbacks are empty.
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError errorCode) {
			// Completion, with or without an error, goes to the current speakListener, not to
			// lastSpeakListener.
			if (speakListener != null) {
				speakListener.onSpeakOver(errorCode);
			}
			if (mViewSpeakListener != null) {
				mViewSpeakListener.onSpeakOver(errorCode);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			// 播放被中断
			if (eventType == 21002) {
				// The interruption goes to the listener replaced by the latest setSpeakListener
				// and to the view listener.
				if (lastSpeakListener != null) {
					lastSpeakListener.onInterrupted();
				}
				if (mViewSpeakListener != null) {
					mViewSpeakListener.onInterrupted();
				}
			}
		}
	};

	/**
	 * 语义理解监听
	 */
	private TextUnderstanderListener mTextUnderstanderListener = new TextUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {
			if (null != result) {
				String text = result.getResultString();
				onIflyTextUnderstandResult(text);
			} else {
				Log.d(TAG, "understander result:null");
				if (sHandler == null) {
					return;
				}
				// The empty string travels as obj, not in the data Bundle, so case 5010 reads no
				// rawtext, matches no query and changes nothing.
				sHandler.obtainMessage(5010, "").sendToTarget();
			}
		}

		@Override
		public void onError(SpeechError error) {
			// Errors are only logged. If reeman then fails, hasAnswer stays -1 and the query gets
			// no delivered answer.
			Log.d(TAG, "understander onError Code："
					+ error.getErrorDescription() + error.getErrorCode());
		}
	};
	/**
	 * 处理语音识别结果
	 * 
	 * @param results
	 */
	private String printResult(RecognizerResult results) {
		String tex = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			// Example: sn 1 parsed as "turn" and sn 2 as " left" give "turn left"; a repeated sn
			// replaces its text in place. If parsing fails, sn stays null and the segment is
			// stored under a null key.
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, tex);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		return resultBuffer.toString();
	}

	private void handleResult(final String text) {
		// State is reset before validation, so a rejected text also stops replies to the previous
		// query from matching.
		curRawText = "";
		iflyAnswer = "";
		hasAnswer = 0;
		if (TextUtils.isEmpty(text)) {
			return;
		}
		String ftext = StringUtils.filterSpecCharRec(text);
		
		if (TextUtils.isEmpty(ftext) || ftext.length() < 2) {
			return;
		}
		curRawText = text;
		// The reeman request runs on its own thread, and the semantic request starts on a second
		// thread below; their replies meet in cases 5008 and 5010, compared against curRawText.
		reemanTextUnderstand(null, text);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				iflyTextUnderstand(text);
			}
		}).start();
	}

	/**
	 * 语义理解
	 * 
	 * @param data
	 */
	private void iflyTextUnderstand(String data) {
		// A running understanding is cancelled so that only the latest query is pending.
		stopIflyUnderstand();
		if (null != mTextUnderstander) {
			if(AIScene == null || AIScene.length() < 1){
				AIScene = "main";
			}
			mTextUnderstander.setParameter("scene", AIScene);
			if (s_language.equals("en_us")) {
				// 设置语言
				mTextUnderstander.setParameter("language", "en_us");
				mTextUnderstander.setParameter("accent", null);
			} else {
				// 设置语言
				mTextUnderstander.setParameter("language", "zh_cn");
				// 设置语言区域
				mTextUnderstander.setParameter("accent", s_language);
			}
			// The return code is only logged; the reply arrives through mTextUnderstanderListener.
			int ret = mTextUnderstander.understandText(data,
					mTextUnderstanderListener);
			Log.v(TAG, "textUnderstand: " + ret + " ," + "language: " + s_language);
		}	
	}
	
	private void stopIflyUnderstand() {
		if (null != mTextUnderstander && mTextUnderstander.isUnderstanding()) {
			Log.v(TAG, "cancelUnderstand");
			mTextUnderstander.cancel();
		}
	}
	
	public boolean isTextUnderstand() {
		if (null != mTextUnderstander) {
			Log.v(TAG, "isTextUnderstand");
			return mTextUnderstander.isUnderstanding();
		} else {
			return false;
		}
	}

	public void onIflyTextUnderstandResult(String result){
		if(sHandler == null){
			return;
		}
		// An empty result posts nothing, so case 5010 never runs for it.
		if(TextUtils.isEmpty(result)){
			return;
		}
		NLPResult nlpResult = new NLPResult(result);
		Message msg = sHandler.obtainMessage();
		msg.what = 5010;
		Bundle bundle = new Bundle();
		// NLPResult supplies both values; case 5010 uses the reply only when rawtext equals
		// curRawText.
		bundle.putString("answer", nlpResult.getmJson());
		bundle.putString("rawtext", nlpResult.getmRawtext());
		msg.setData(bundle);
		sHandler.sendMessage(msg);
	}

	public void reemanTextUnderstand(final String rzonn, final String text){
		this.stopReemanUnderstand();
		
		Thread reemanRequest=new Thread(new Runnable(){  
            @Override  
            public void run() {  
            	String zonnTemp = "";
            	// An empty zone argument falls back to RegZonn.
            	if(TextUtils.isEmpty(rzonn)){
            		zonnTemp = RegZonn;
            	}else{
            		zonnTemp = rzonn;
            	}
            	Log.v(TAG, "zoon: " + zonnTemp);
            	// The reply is posted to sHandler as 5008 instead of being handled on this worker
            	// thread, so the reply state is changed in handleMessage.
            	HttpUtil.reemanAIget(zonnTemp, text, AppID, new IReemanRequestListener() {
					
					@Override
					public void onResult(String json) {
						Message msg = sHandler.obtainMessage();
						msg.what = 5008;
						Bundle bundle = new Bundle();
						// A failure reply carries the reemanfail marker as its answer and its
						// query as rawtext, so case 5008 fails only that query.
						bundle.putString("answer", json);
						bundle.putString("rawtext", text);
						msg.setData(bundle);
						sHandler.sendMessage(msg);
					}
				});
            }  
        });
		reemanRequest.start(); 
	}
	public void stopReemanUnderstand(){
		
	}
	private LexiconListener mLexiconListener = new LexiconListener() {

		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			// Outcomes are only printed; a failed upload is not reported elsewhere.
			if (error != null) {
				System.out.println("SpeechPlugin LexiconListener 上传热词失败,错误码：" + error.toString());
			} else {
				System.out.println("SpeechPlugin LexiconListener 上传热词成功");
			}

		}
	};

	/**
	 * 上传热词表
	 */

	private void uploadWords() {
		// Reads the file "userwords" from PathManager.nav_coordinate and uploads it as the
		// "userword" lexicon.
		String contents = FileUtil
				.readSdFile(PathManager.nav_coordinate, "userwords");
		// 指定引擎类型
		mIat.setParameter("engine_type", "cloud");
		mIat.setParameter("text_encoding", "utf-8");
		int ret = mIat.updateLexicon("userword", contents, mLexiconListener);
		// A nonzero ret means the upload did not start; otherwise the outcome arrives in
		// mLexiconListener.
		if (ret != 0) {
			System.out.println("SpeechPlugin LexiconListener 上传热词失败,错误码："
					+ ret);
		}
	}
	
	public void setResultProcessor(IResultProcessor resultProcessor){
		this.resultProcessor = resultProcessor;
	}

	public void setRecognizeZoon(String z){
		// Used by reemanTextUnderstand when a query carries no zone.
		RegZonn = z;
	}

	public void setRecognizeListener(IRecognizeListener mRecognizerListener) {
		this.userListener = mRecognizerListener;
	}

	private String DevID = "";
	public void setDevID(String dev){
		// Device id sent with each upload.
		DevID = dev;
	}
	
	/**
	 * Type 1 uploads q as the question and the Data field of the reeman JSON as the answer. Type 2
	 * ignores q: the question is the text field of the semantic JSON, and the answer is
	 * answer.text when rc is 0. Example: {"text":"hi","rc":0,"answer":{"text":"hello"}} uploads
	 * "hi" and "hello".
	 */
	private void uploadServer(final int t, final String q, final String a){
		Thread reemanUpload=new Thread(new Runnable(){  
            @Override  
            public void run() {  
            	String qq = "";
            	String aa = "";
            	try{
            		if(t == 1){
            			//reeman
            			qq = q;
            			JSONObject root = new JSONObject(a);
            			aa = root.optString("Data");
            		}else if(t == 2){
            			//语义
            			JSONObject root = new JSONObject(a);
            			qq = root.optString("text");
            			int rc = root.optInt("rc");
            			if(rc == 0){
            				JSONObject root2 = root.optJSONObject("answer");
            				aa = root2.optString("text");
            			}else{
            				// Any nonzero rc uploads the literal "NULL" as the answer.
            				aa = "NULL";
            			}
            		}
            	}catch(Exception e){
            		// Any parse failure, including a missing answer object when rc is 0, ends the
            		// thread without uploading.
            		return;
            	}
            	HttpUtil.reemanUpload(AppID, 
            			DevID,
            			qq, 
            			aa, 
            			ReemanAiJni.Company(), 
            			ReemanAiJni.Industry());
            }  
        });
		reemanUpload.start();
	}
}
