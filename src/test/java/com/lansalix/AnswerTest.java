/*
 * Tests how SpeechPlugin and SpeechHandler answer a question using a local AI server and the
 * semantic understander. The tests check which reply reaches the result processor (type 1 for the
 * AI server, 2 for the semantic service) and what is uploaded back. The arbitrate helper gives a
 * bare handler a question message (1006) and then the two reply messages (5008 AI, 5010 semantic)
 * in either order. It records the types that get delivered.
 */
package com.lansalix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.iflytek.cloud.TextUnderstander;
import com.lansalix.bean.ReemanResult;
import com.lansalix.processor.SpeechHandler;
import com.lansalix.processor.SpeechPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.AiServer;

public class AnswerTest extends PluginTestBase {
	private AiServer server;
	/**
	 * Synchronized because the processor may be called off the test thread while await polls
	 * size().
	 */
	private final List<ReemanResult> results = Collections.synchronizedList(new ArrayList<ReemanResult>());

	@Before
	public void startServer() throws Exception {
		server = new AiServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void navigationPoints() throws Exception {
		navFile("locations.cfg", "door:1,2;desk:3,4\n");
		SpeechPlugin plugin = start();
		// Entries are name:coordinates pairs separated by semicolons and kept in file order. The
		// trailing newline does not end up in the last coordinates.
		assertEquals(asList("door", "desk"), plugin.getNavList());
		assertEquals(2, plugin.getContactLocations().size());
		assertEquals("1,2", plugin.getContactLocations().get("door"));
		assertEquals("3,4", plugin.getContactLocations().get("desk"));
	}

	@Test
	public void navigationFileWithoutColonIsRejected() throws Exception {
		navFile("locations.cfg", "door:1,2;desk");
		SpeechPlugin plugin = start();
		// A single entry without a colon rejects the whole file. Both lists stay null instead of
		// keeping the valid door entry.
		assertNull(plugin.getNavList());
		assertNull(plugin.getContactLocations());
	}

	@Test
	public void aiServerAnswers() throws Exception {
		server.answer("hall", "你叫什么名字", "我叫小曼");
		server.answer("hall", "好", "好的");
		SpeechPlugin plugin = start();
		plugin.setDevID("robot-7");
		// Delivery and the upload of the answer happen separately, so the wait below checks both.
		plugin.setResultProcessor(results::add);

		plugin.onReemanTextUnderstand("hall", "你叫什么名字");
		await(() -> results.size() == 1 && server.uploads().size() == 1);
		ReemanResult result = results.get(0);
		assertEquals(1, result.getType());
		assertEquals("你叫什么名字", result.getRawText());
		assertEquals("我叫小曼", new JSONObject(result.getJson()).getString("Data"));
		Map<String, String> upload = server.uploads().get(0);
		assertEquals("robot-7", upload.get("devid"));
		assertEquals("你叫什么名字", upload.get("question"));
		assertEquals("我叫小曼", upload.get("answer"));

		// The one-argument overload asks within the zone set here.
		plugin.setRecognizeZonn("hall");
		plugin.onReemanTextUnderstand("你叫什么名字");
		await(() -> results.size() == 2);
		assertEquals(1, results.get(1).getType());

		// Although "好" has a server answer, asking "好。" delivers nothing.
		plugin.onReemanTextUnderstand("hall", "好。");
		settle();
		assertEquals(2, results.size());
		// With the server down the GET fails, and that failure delivers nothing either.
		server.stop();
		plugin.onReemanTextUnderstand("hall", "你叫什么名字");
		settle();
		assertEquals(2, results.size());
	}

	@Test
	public void semanticAnswerIsTheFallback() throws Exception {
		TextUnderstander.answer("明天会下雨吗", "明天有小雨");
		SpeechPlugin plugin = start();
		plugin.setResultProcessor(results::add);
		// The scene ends up as the understander's scene parameter, which is read back below
		// through the private field.
		plugin.setAIScene("weather");

		plugin.onIflyTextUnderstand("明天会下雨吗");
		// A semantic answer is also uploaded to the AI server, paired with its question.
		await(() -> results.size() == 1 && server.uploads().size() == 1);
		assertEquals(2, results.get(0).getType());
		assertEquals("明天有小雨", new JSONObject(results.get(0).getJson()).getJSONObject("answer").getString("text"));
		assertEquals("明天会下雨吗", server.uploads().get(0).get("question"));
		assertEquals("明天有小雨", server.uploads().get(0).get("answer"));
		TextUnderstander understander = get(plugin, "mTextUnderstander");
		assertEquals("weather", understander.getParameter("scene"));

		// Zone "" matches what onIflyTextUnderstand asks the AI server with. When both services
		// answer, only the AI answer (type 1) is delivered, as the settle and the size check show.
		server.answer("", "你会跳舞吗", "会");
		TextUnderstander.answer("你会跳舞吗", "不会");
		plugin.onIflyTextUnderstand("你会跳舞吗");
		await(() -> results.size() == 2);
		settle();
		assertEquals(2, results.size());
		assertEquals(1, results.get(1).getType());
	}

	private static final String TEXT = "今天天气";
	private static final String SEMANTIC = "{\"rc\":0,\"text\":\"今天天气\",\"answer\":{\"text\":\"晴\"}}";

	/**
	 * Builds a reply message: rawtext names the question the reply belongs to, and answer carries
	 * its body.
	 */
	private static Message reply(SpeechHandler handler, int what, String rawText, String answer) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("rawtext", rawText);
		data.putString("answer", answer);
		msg.setData(data);
		return msg;
	}

	/** The types delivered when the two replies to the question TEXT come in the given order. */
	private List<Integer> arbitrate(boolean aiFirst, String aiRawText, String aiAnswer, String semanticRawText) {
		final List<Integer> types = new ArrayList<>();
		// Built with no plugin behind it, so only the handler's own arbitration is exercised.
		SpeechHandler handler = new SpeechHandler(app, null, null, null);
		handler.setResultProcessor(r -> types.add(r.getType()));
		handler.handleMessage(handler.obtainMessage(1006, new Intent().putExtra(SpeechHandler.UNDERSTANDTXT, TEXT)));
		Message ai = reply(handler, 5008, aiRawText, aiAnswer);
		Message semantic = reply(handler, 5010, semanticRawText, SEMANTIC);
		handler.handleMessage(aiFirst ? ai : semantic);
		handler.handleMessage(aiFirst ? semantic : ai);
		return types;
	}

	@Test
	public void aiAnswerWinsAndSemanticAnswerFillsIn() {
		// Code 10000 with non-empty Data counts as an AI answer and wins. "reemanfail", or code
		// 10002 with empty Data, counts as no answer, so the semantic reply is delivered in its
		// place in each order tested.
		String answer = "{\"Code\":10000,\"Data\":\"晴转多云\"}";
		assertEquals(asList(1), arbitrate(true, TEXT, answer, TEXT));
		assertEquals(asList(1), arbitrate(false, TEXT, answer, TEXT));
		assertEquals(asList(2), arbitrate(true, TEXT, "reemanfail", TEXT));
		assertEquals(asList(2), arbitrate(false, TEXT, "reemanfail", TEXT));
		assertEquals(asList(2), arbitrate(false, TEXT, "{\"Code\":10002,\"Data\":\"\"}", TEXT));
		// Replies to an earlier question "今天" neither settle nor answer TEXT.
		assertEquals(asList(), arbitrate(true, "今天", answer, TEXT));
		assertEquals(asList(), arbitrate(false, TEXT, "reemanfail", "今天"));
	}

	@Test
	public void lateFailureOfAnEarlierQuestionIsIgnored() throws Exception {
		final List<Integer> types = new ArrayList<>();
		SpeechHandler handler = new SpeechHandler(app, null, null, null);
		handler.setResultProcessor(r -> types.add(r.getType()));
		// With the server down, the AI request for the earlier question (1008) fails and posts its
		// 5008 message.
		server.stop();
		handler.handleMessage(handler.obtainMessage(1008, new Intent().putExtra(SpeechHandler.UNDERSTANDTXT, "你叫什么名字")));
		// Polls up to 500 × 20 ms = 10 s without running the looper, so the failure is still
		// queued when the next question arrives.
		for (int i = 0; i < 500 && !handler.hasMessages(5008); i++) {
			Thread.sleep(20); // till its failure is posted, unhandled
		}
		server = new AiServer();
		server.answer("", TEXT, "晴转多云");
		// The new question is sent to the restarted server, and its AI answer arrives after the
		// semantic reply. The queued failure belongs to the earlier question, so it must not
		// settle this one in favour of the semantic reply; only type 1 is delivered.
		handler.handleMessage(handler.obtainMessage(1006, new Intent().putExtra(SpeechHandler.UNDERSTANDTXT, TEXT)));
		handler.handleMessage(reply(handler, 5010, TEXT, SEMANTIC));
		await(() -> !types.isEmpty());
		settle();
		assertEquals(asList(1), types);
	}
}
