/*
 * Tests SpeechPlugin's dictation and speech synthesis: joined results, recognition and speaking
 * parameters, interruption, pause and resume, connectivity changes and destroy. Events records
 * every listener callback as a string so whole sequences can be compared. speakFor advances the
 * main looper's clock so timed speech can finish.
 */
package com.lansalix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.lansalix.abstracts.IRecognizeListener;
import com.lansalix.abstracts.ISpeakListener;
import com.lansalix.processor.SpeechPlugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SpeechTest extends PluginTestBase {

	/**
	 * One recorder serves as both the recognize and the speak listener. Volume changes are not
	 * recorded, which keeps the sequences short.
	 */
	static class Events extends ArrayList<String> implements IRecognizeListener, ISpeakListener {
		public void onBeginOfSpeech() { add("begin"); }
		public void onEndOfSpeech() { add("end"); }
		public void onResult(String results) { add(results); }
		public void onError(SpeechError error) { add("error"); }
		public void onVolumeChanged(int volume, byte[] data) { }
		public void onSpeakOver(SpeechError result) { add("over"); }
		public void onInterrupted() { add("interrupted"); }
		public void onSpeakBegin(String text) { add("begin " + text); }
	}

	private static void speakFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void recognitionGivesJoinedResults() throws Exception {
		SpeechPlugin plugin = start();
		Events events = new Events();
		plugin.setRecognizeListener(events);
		plugin.startRecognize();
		idle();
		assertTrue(plugin.isRecognizing());
		SpeechRecognizer.getRecognizer().hear("今天", "天气怎么样");
		// Each result is reported as the text so far, first "今天" and then "今天天气怎么样", between begin
		// and end.
		assertEquals(asList("begin", "今天", "今天天气怎么样", "end"), events);
		assertFalse(plugin.isRecognizing());

		plugin.startRecognize();
		// Stopping before the looper runs leaves recognition off.
		plugin.stopRecognize();
		idle();
		assertFalse(plugin.isRecognizing());

		events.clear();
		plugin.startRecognize();
		idle();
		// hear() with no parts is silence: a lone error with no begin or end.
		SpeechRecognizer.getRecognizer().hear();
		assertEquals(asList("error"), events);
	}

	@Test
	public void recognitionSettings() throws Exception {
		SpeechPlugin plugin = start();
		SpeechRecognizer iat = SpeechRecognizer.getRecognizer();
		// Given values are copied through. With empty arguments, vad_eos gets 4000 and accent
		// stays unset.
		plugin.setRecogParams("en_us", "5000", "", "", "");
		assertEquals("5000", iat.getParameter("vad_bos"));
		assertEquals("4000", iat.getParameter("vad_eos"));
		assertEquals("en_us", iat.getParameter("language"));
		assertNull(iat.getParameter("accent"));

		// With AIUI recognition disabled, startRecognize does not start listening.
		plugin.setCanRecognizeAIUI(false);
		plugin.startRecognize();
		idle();
		assertFalse(plugin.isRecognizing());
	}

	@Test
	public void newTextInterruptsTheOld() throws Exception {
		SpeechPlugin plugin = start();
		Events first = new Events(), second = new Events(), view = new Events();
		plugin.setViewSpeakListener(view);
		plugin.startSpeak("你好", first);
		idle();
		assertEquals(asList("begin 你好"), first);
		assertTrue(plugin.isSpeaking());

		// A new text during speech interrupts the first: its listener gets interrupted and never
		// over. The view listener sees both texts in order.
		plugin.startSpeak("再见", second);
		idle();
		speakFor(1000);
		assertEquals(asList("begin 你好", "interrupted"), first);
		assertEquals(asList("begin 再见", "over"), second);
		assertEquals(asList("begin 你好", "interrupted", "begin 再见", "over"), view);
		assertFalse(plugin.isSpeaking());
	}

	@Test
	public void pauseHoldsSpeechUntilResumed() throws Exception {
		SpeechPlugin plugin = start();
		Events events = new Events();
		plugin.startSpeak("你好啊", events);
		idle();
		plugin.pauseSpeak();
		idle();
		// 5000 ms pass while paused without over arriving. Speech finishes only after resumeSpeak.
		speakFor(5000);
		assertEquals(asList("begin 你好啊"), events);
		plugin.resumeSpeak();
		idle();
		speakFor(1000);
		assertEquals(asList("begin 你好啊", "over"), events);

		// Stopping before the looper runs means nothing stays speaking.
		plugin.startSpeak("你好", events);
		plugin.stopSpeak();
		idle();
		assertFalse(plugin.isSpeaking());
	}

	@Test
	public void speakSettingsAndIgnoredTexts() throws Exception {
		SpeechPlugin plugin = start();
		SpeechSynthesizer tts = get(plugin, "mSpeechSynthesizer");
		// An empty pitch falls back to 50.
		plugin.setSpeakParams("xiaoyan", "100", "", "");
		assertEquals("xiaoyan", tts.getParameter("voice_name"));
		assertEquals("100", tts.getParameter("speed"));
		assertEquals("50", tts.getParameter("pitch"));

		Events events = new Events();
		// An empty text is not spoken. After setCanSpeakInterrupt(false), "你好" is not spoken
		// either, so no listener call happens at all.
		plugin.startSpeak("", events);
		plugin.setCanSpeakInterrupt(false);
		plugin.startSpeak("你好", events);
		idle();
		assertTrue(events.isEmpty());
		assertFalse(plugin.isSpeaking());
	}

	private void connectivity(NetworkInfo network) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
		// The broadcast makes the plugin's receiver read the active network set just above.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@Test
	public void connectivityStartsAndStopsRecognition() throws Exception {
		SpeechPlugin plugin = start();
		connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connected network starts recognition, and a disconnected one stops it.
		assertTrue(plugin.isRecognizing());
		connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(plugin.isRecognizing());

		plugin.startRecognize();
		// Having no active network at all also stops recognition.
		connectivity(null);
		assertFalse(plugin.isRecognizing());
	}

	@Test
	public void destroyStopsEverything() throws Exception {
		SpeechPlugin plugin = start();
		SpeechSynthesizer tts = get(plugin, "mSpeechSynthesizer");
		plugin.startRecognize();
		plugin.startSpeak("你好");
		idle();
		plugin.onDestroy();
		// onDestroy stops listening and speaking and clears the singleton.
		assertFalse(SpeechRecognizer.getRecognizer().isListening());
		assertFalse(tts.isSpeaking());
		assertNull(SpeechPlugin.getInstance());
		// a receiver left registered would reach the cleared instance and throw
		connectivity(null);
	}
}
