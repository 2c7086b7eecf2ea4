/*
 * Checks startup. Without a passing licence check, neither SpeechPlugin nor ReemanFaceApi does
 * anything. With one, the plugin uploads the hot-word file and sets default recognizer and
 * synthesizer parameters.
 */
package com.lansalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.lansalix.abstracts.IReemanFaceCallback;
import com.lansalix.processor.ReemanFaceApi;
import com.lansalix.processor.SpeechPlugin;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends PluginTestBase {

	@Test
	public void withoutLicenceNothingStarts() throws Exception {
		SpeechPlugin.CreateSpeechUtility(app, "appid", "reeman-id");
		assertNull(SpeechPlugin.CreateInstance(app));
		assertNull(SpeechPlugin.getInstance());

		final List<String> calls = new ArrayList<>();
		// The face API refuses without a word: its callback gets neither success nor fail.
		ReemanFaceApi face = new ReemanFaceApi(app, "reeman-id");
		face.createCompany(new IReemanFaceCallback() {
			@Override
			public void onSuccess(int faceApiType, String json) {
				calls.add("success");
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				calls.add("fail");
			}
		});
		settle();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void startUploadsHotWordsAndSetsParameters() throws Exception {
		// The userwords file is read with its line breaks dropped, so the uploaded lexicon is the
		// file text on one line.
		navFile("userwords", "{\"userword\":[{\"name\":\"places\",\n\"words\":[\"门口\",\"前台\"]}]}\n");
		SpeechPlugin plugin = start();

		SpeechRecognizer iat = SpeechRecognizer.getRecognizer();
		assertEquals("{\"userword\":[{\"name\":\"places\",\"words\":[\"门口\",\"前台\"]}]}", iat.getLexicon("userword"));
		assertEquals("cloud", iat.getParameter("engine_type"));
		assertEquals("json", iat.getParameter("result_type"));
		assertEquals("zh_cn", iat.getParameter("language"));
		assertEquals("mandarin", iat.getParameter("accent"));
		SpeechSynthesizer tts = get(plugin, "mSpeechSynthesizer");
		assertEquals("cloud", tts.getParameter("engine_type"));
		assertEquals("3", tts.getParameter("stream_type"));
	}
}
