/*
 * Wraps the iFlytek speech engines (dictation, text understanding and synthesis) behind one
 * process-wide object. CreateSpeechUtility must run first, then CreateInstance builds the engines
 * and a SpeechHandler, loads named navigation points from a file, and listens for connectivity
 * changes. Most public calls just queue a numbered Message (1001–1009, 3001–3004, 5011) to the
 * handler. Others pass settings or listeners straight to it. Engine init callbacks report success
 * as 5001–5003, and network changes start or stop recognition through the same singleton.
 */
package com.lansalix.processor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.TextUnderstander;
import com.lansalix.abstracts.IRecognizeListener;
import com.lansalix.abstracts.IResultProcessor;
import com.lansalix.abstracts.ISpeakListener;
import com.lansalix.util.FileUtil;
import com.lansalix.util.PathManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechPlugin {

	private static final String TAG = "ReemanSpeechPlugin";
	/**
	 * Static singleton, set on the first permitted CreateInstance call and cleared by onDestroy so
	 * a later CreateInstance builds a fresh one.
	 */
	private static SpeechPlugin mInstance;
	private String version = "20170122";
	private Handler mSpeechHandler;
	private Context mContext;
	/**
	 * When false, startSpeak drops every new text before it reaches the handler.
	 */
	private boolean CanInterrupt = true;
	// 语音识别控制
	private SpeechRecognizer mIat;
	// 语音语义识别控制：语义理解
	private TextUnderstander mTextUnderstander;
	// 语音合成控制
	private SpeechSynthesizer mSpeechSynthesizer;

	// 地点与坐标对应关系
	private Map<String, String> contactLocations;
	/**
	 * Point names in file order, the same names that key contactLocations.
	 */
	private List<String> navList;
	/**
	 * Only ever set by callers through setCurrentNavPoint.
	 */
	private String currentNavPoint;


	/**
	 * Written by CreateSpeechUtility and read by CreateInstance's permission check, so the two
	 * calls must come in that order.
	 */
	private static String ReemanID = "";
	/**
	 * Stores the ID, sets up the SDK utility with the given app id and turns SDK logging off; the
	 * engine factories in the constructor come after this.
	 */
	public static void CreateSpeechUtility(Application mApp, String appid,String reemanID) {
		ReemanID = reemanID;
		// application上下文；appid在讯飞开发者平台申请
		SpeechUtility.createUtility(mApp, "appid=" + appid);
		Setting.setLogLevel(Setting.LOG_LEVEL.none);
	}

	/**
	 * Returns null whenever the check on ReemanID fails, even if an instance already exists.
	 * Otherwise the context from the first successful call is kept and later contexts are ignored.
	 */
	public static SpeechPlugin CreateInstance(Context context) {
		if (!ReemanAiJni.checkPermission(ReemanID)) {
			Log.e(TAG, "no permission，please check ReemanID !");
			return null;
		}
		if (mInstance == null) {
			mInstance = new SpeechPlugin(context);
		}
		return mInstance;
	}

	/**
	 * Only logs when no instance exists and still returns null, so callers must handle null.
	 */
	public static SpeechPlugin getInstance() {
		if (mInstance == null) {
			Log.e(TAG, "no permission，please check ReemanID !");
		}
		return mInstance;
	}

	/**
	 * The engines are created before the handler because SpeechHandler takes them as arguments. An
	 * init callback that fires while mSpeechHandler is still null loses its message, since
	 * sendMessage drops it.
	 */
	private SpeechPlugin(Context context) {
		mContext = context;
		// 语音识别控制--语音听写
		mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
		// 语义理解控制
		mTextUnderstander = TextUnderstander.createTextUnderstander(mContext,
				mTextUdrInitListener);
		// 合成控制
		mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext,
				mSynthersizerInit);

		mSpeechHandler = new SpeechHandler(mContext, mIat, mTextUnderstander,
				mSpeechSynthesizer);

		// Parses the navigation file and then registers the network receiver; onDestroy undoes the
		// registration.
		initLocation();
		initReceiver();
	}

	/**
	 * Reads entries of the form name:coords separated by ';'. On an empty or missing file, or on a
	 * parse error, the fields stay as they were (null at first).
	 */
	private void initLocation() {
		//初始化地点与坐标对应关系
		String contacts = FileUtil.readFileFromSDCard(PathManager.nav_coordinate, "locations.cfg");
		if (TextUtils.isEmpty(contacts)) {
			return;
		}
		try{
			List<String> navNames = new ArrayList<String>();
			String[] lineArr = contacts.split(";");
			Map<String, String> contacMap = new HashMap<String, String>();
			if (lineArr != null && lineArr.length > 0) {
				for (String contact : lineArr) {
					// For "hall:1,2;door:3,4", navList becomes [hall, door] and the map holds
					// hall→"1,2" and door→"3,4". An entry with no ':' gives index -1, so substring
					// throws and the whole load is abandoned. A repeated name appears twice in the
					// list, but the map keeps only its last coordinates.
					int index = contact.indexOf(":");
					String contactName = contact.substring(0, index);
					String location = contact.substring(index + 1, contact.length());
					navNames.add(contactName);
					contacMap.put(contactName, location);
				}
			}
			// Both fields are published only after every entry parsed, so they are never partly
			// filled.
			setContactLocations(contacMap);
			setNavList(navNames);
			Log.d(TAG, "加载导航位置信息完成");
		}catch (Exception e){
			Log.d(TAG, "加载导航位置信息出错，文件格式错误");
		}
	}

	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * 语音听写初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// Only a successful init sends its code (5001 recognizer, 5002 understander, 5003
			// synthesizer); failures are just logged.
			if (code != ErrorCode.SUCCESS) {
				Log.d(TAG, "初始化SpeechRecognizer失败，错误码：" + code);
			} else {
				sendMessage(mSpeechHandler, 5001, 0, 0,
						null);
			}
		}
	};

	/**
	 * 语义理解初始化监听。
	 */
	private InitListener mTextUdrInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "TextUnderstander init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				Log.d(TAG, "初始化TextUnderstander失败,错误码：" + code);
			} else {
				sendMessage(mSpeechHandler, 5002,
						0, 0, null);
			}
		}
	};

	/**
	 * 语音合成初始化监听。
	 */
	private InitListener mSynthersizerInit = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechSynthesizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				Log.d(TAG, "初始化SpeechSynthesizer失败,错误码：" + code);
			} else {
				sendMessage(mSpeechHandler, 5003, 0,
						0, null);
			}
		}
	};

	public String getVersion() {
		return version;
	}

	public void setDevID(String mDevID) {
		if (mSpeechHandler != null) {
			((SpeechHandler) mSpeechHandler).setDevID(mDevID);
		}
	}

	public void setSpeakParams(String VOICE_NAME, String SPEED, String PITCH,
			String VOLUME) {
		if (mSpeechHandler != null) {
			((SpeechHandler) mSpeechHandler).setSpeakParams(VOICE_NAME, SPEED,
					PITCH, VOLUME);
		}
	}

	/**
	 * The handler takes language as the last argument, unlike this method's order.
	 */
	public void setRecogParams(String language, String BOS, String EOS,
			String SPEEK_TIMEOUT, String NET_TIMEOUT) {
		if (mSpeechHandler != null) {
			((SpeechHandler) mSpeechHandler).setRecogParams(BOS, EOS,
					SPEEK_TIMEOUT, NET_TIMEOUT, language);
		}
	}

	/**
	 * Queued as message 5011 with the flag under the "recog_aiui" extra rather than set directly.
	 */
	public void setCanRecognizeAIUI(boolean b) {
		Intent data = new Intent();
		data.putExtra("recog_aiui", b);
		sendMessage(mSpeechHandler, 5011, 0, 0, data);
	}

	/**
	 * 是否可以打断 当前正在播放文本的文本内容
	 */
	public void setCanSpeakInterrupt(boolean c) {
		CanInterrupt = c;
	}

	/**
	 * 启动语音识别
	 */
	public void startRecognize() {
		Log.v(TAG, "startRecognize");
		sendMessage(mSpeechHandler, 1001, 0, 0, null);
	}
	
	public void setRecognizeZonn(String z){
		if (mSpeechHandler != null) {
			((SpeechHandler) mSpeechHandler).setRecognizeZoon(z);
		}
	}

	/** 停止语音识别 */
	public void stopRecognize() {
		Log.v(TAG, "stopRecognize");
		sendMessage(mSpeechHandler, 1002, 0, 0, null);
	}

	/**
	 * 语音识别是否正在进行中
	 */
	public boolean isRecognizing() {
		Log.v(TAG, "isRecognizing");
		if (mSpeechHandler != null) {
			return ((SpeechHandler) mSpeechHandler).isRecognizing();
		}
		return false;
	}

	/** 播放文本 */
	public void startSpeak(String text) {
		this.startSpeak(text, null);
	}
	public void startSpeak(String text, ISpeakListener l) {
		this.startSpeak(text, l, null);
	}

	/**
	 * Speaking is refused while CanInterrupt is false or when the text is null or empty. Otherwise
	 * the listener is swapped in and the text goes out as message 3001 under SPEAKTXT. The data
	 * Intent is never used.
	 */
	public void startSpeak(String text, ISpeakListener l, Intent data) {
		if (!CanInterrupt) {
			return;
		}
		if (text == null || text.length() < 1) {
			return;
		}
		// The listener is replaced even when l is null, which clears any earlier one.
		if (mSpeechHandler != null) {
			((SpeechHandler) mSpeechHandler).setSpeakListener(l);
		}
		Intent d = new Intent();
		d.putExtra(SpeechHandler.SPEAKTXT, text);
		sendMessage(mSpeechHandler, 3001, 0, 0, d);
	}

	/**
	 * 停止播放
	 */
	public void stopSpeak() {
		Log.v(TAG, "stopSpeak");
		sendMessage(mSpeechHandler, 3002, 0, 0, null);
	}

	/**
	 * 暂停播放
	 */
	public void pauseSpeak() {
		Log.v(TAG, "pauseSpeak");
		sendMessage(mSpeechHandler, 3003, 0, 0, null);
	}

	/**
	 * 恢复播放
	 */
	public void resumeSpeak() {
		Log.v(TAG, "resumeSpeak");
		sendMessage(mSpeechHandler, 3004, 0, 0, null);
	}

	public boolean isSpeaking() {
		Log.v(TAG, "isSpeaking");
		if (mSpeechHandler != null) {
			return ((SpeechHandler) mSpeechHandler).isSpeaking();
		}
		return false;
	}

	/**
	 * 接入自研语义
	 */
	public void onReemanTextUnderstand(String data) {
		Log.v(TAG, "onReemanTextUnderstand");
		Intent i = new Intent();
		i.putExtra(SpeechHandler.UNDERSTANDTXT, data);
		sendMessage(mSpeechHandler, 1008, 0, 0,
				i);
	}

	/**
	 * Like the one-argument form, with the zone added under the "underzonn" extra of the same 1008
	 * message.
	 */
	public void onReemanTextUnderstand(String zonn, String data) {
		Log.v(TAG, "onReemanTextUnderstand zonn");
		Intent i = new Intent();
		i.putExtra(SpeechHandler.UNDERSTANDTXT, data);
		i.putExtra("underzonn", zonn);
		sendMessage(mSpeechHandler, 1008, 0, 0,
				i);
	}

	/** 取消接入自研语义 */
	public void cancelReemanTextUnderstand() {
		Log.v(TAG, "cancelReemanTextUnderstand");
		sendMessage(mSpeechHandler, 1009, 0,
				0, null);
	}

	/**
	 * 接入讯飞语义
	 */
	public void onIflyTextUnderstand(String data) {
		Log.v(TAG, "onIflyTextUnderstand");
		Intent i = new Intent();
		i.putExtra(SpeechHandler.UNDERSTANDTXT, data);
		sendMessage(mSpeechHandler, 1006, 0, 0,
				i);
	}

	/** 取消接入讯飞语义 */
	public void cancelIflyTextUnderstand() {
		Log.v(TAG, "cancelIflyTextUnderstand");
		sendMessage(mSpeechHandler, 1007, 0, 0, null);
	}

	/**
	 * Delegates to SpeechHandler.isTextUnderstand; returns false when there is no handler.
	 */
	public boolean isIflyTextUnderstand() {
		Log.v(TAG, "isIflyTextUnderstand");
		if (mSpeechHandler != null) {
			return ((SpeechHandler) mSpeechHandler).isTextUnderstand();
		}
		return false;
	}

	public void setResultProcessor(IResultProcessor resultProcessor) {
		if (mSpeechHandler != null) {
			((SpeechHandler) mSpeechHandler).setResultProcessor(resultProcessor);
		}
	}

	public void setViewSpeakListener(ISpeakListener l) {
		if (mSpeechHandler != null) {

			((SpeechHandler) mSpeechHandler).setViewSpeakListener(l);
		}
	}

	/**
	 * Unregisters the receiver first so no connectivity event can reach a half-released plugin.
	 * Then each engine is stopped if busy before being destroyed.
	 */
	public void onDestroy() {
		mContext.unregisterReceiver(receiver);
		if (null != mIat) {
			// 退出时释放连接
			if (mIat.isListening()) {
				mIat.stopListening();
			}
			mIat.destroy();
			mIat = null;
		}
		if (mSpeechSynthesizer != null) {
			if (mSpeechSynthesizer.isSpeaking()) {
				mSpeechSynthesizer.stopSpeaking();
			}
			mSpeechSynthesizer.destroy();
			mSpeechSynthesizer = null;
		}
		if (mTextUnderstander != null) {
			if (mTextUnderstander.isUnderstanding()) {
				mTextUnderstander.cancel();
			}
			mTextUnderstander.destroy();
		}
		// Clearing the singleton lets CreateInstance create a new plugin with new engines.
		mInstance = null;
	}

	/**
	 * Packs timeDelayed and isClear into arg1 and arg2 and obj into the message object. Every
	 * caller here passes 0 for both. The message is silently dropped when handler is null.
	 */
	private void sendMessage(Handler handler, int msgId, int timeDelayed,
			int isClear, Object obj) {
		Log.d(TAG, "sendMessage what=" + msgId);
		if (handler != null) {
			Message msg = handler.obtainMessage(msgId, timeDelayed, isClear, obj);
			msg.sendToTarget();
		}
	}

	public void setAIScene(String scene){

		if (mSpeechHandler != null) {
			((SpeechHandler) mSpeechHandler).setAIScene(scene);
		}
	}

	public Map<String, String> getContactLocations() {
		return contactLocations;
	}

	private void setContactLocations(Map<String, String> contactLocations) {
		this.contactLocations = contactLocations;
	}

	public String getCurrentNavPoint() {
		return currentNavPoint;
	}

	public void setCurrentNavPoint(String currentNavPoint) {
		this.currentNavPoint = currentNavPoint;
	}

	public List<String> getNavList() {
		return navList;
	}

	private void setNavList(List<String> navList) {
		this.navList = navList;
	}

	public void setRecognizeListener(IRecognizeListener mRecognizerListener){
		if(mSpeechHandler != null){
			((SpeechHandler)mSpeechHandler).setRecognizeListener(mRecognizerListener);
		}
	}


	/**
	 * Maps connectivity changes onto recognition: an active network that is CONNECTED and
	 * available sends startRecognize (1001). Any other state, including no active network, sends
	 * stopRecognize (1002).
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("Network", "action: " + action);
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// check for active network connection
				ConnectivityManager manager =
						(ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork  = manager.getActiveNetworkInfo();

				if(null != activeNetwork) {

					if(NetworkInfo.State.CONNECTED == activeNetwork.getState() &&
							activeNetwork.isAvailable()) {
						Log.i("Network", "连上");
						SpeechPlugin.getInstance().startRecognize();
					}else{
						Log.i("Network", "断开");
						SpeechPlugin.getInstance().stopRecognize();
					}
				}else{
					Log.i("Network", "断开");
					SpeechPlugin.getInstance().stopRecognize();
				}
			}
		}
	};

}
