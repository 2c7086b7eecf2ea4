package com.lansalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lansalix.processor.SpeechPlugin;
import com.lansalix.util.PathManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The licence check always refuses here, so the tests begin behind it: SpeechPlugin is made
 * through its private constructor, as CreateInstance makes it once the check passes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Application app;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		// Navigation files, which navFile writes, are read from this test's temporary folder.
		PathManager.nav_coordinate = folder.getRoot().getPath() + "/";
	}

	@After
	public void destroyPlugin() {
		// Without this, the static instance would carry over into the next test.
		if (SpeechPlugin.getInstance() != null) {
			SpeechPlugin.getInstance().onDestroy();
		}
	}

	protected void navFile(String name, String text) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected SpeechPlugin start() throws Exception {
		// Must come before the constructor: the stub's createRecognizer returns null until a
		// utility exists.
		SpeechPlugin.CreateSpeechUtility(app, "appid", "reeman-id");
		Constructor<SpeechPlugin> constructor = SpeechPlugin.class.getDeclaredConstructor(Context.class);
		constructor.setAccessible(true);
		SpeechPlugin plugin = constructor.newInstance(app);
		set(SpeechPlugin.class, null, "mInstance", plugin);
		// Runs the onInit callbacks, which the stub posts to the main looper.
		idle();
		return plugin;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits at most 10 s for work on other threads, running the main looper meanwhile. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Times out silently after 10 s; the caller's asserts then fail.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Runs the main looper, gives other threads time to do what they should not, runs it again. */
	protected static void settle() throws InterruptedException {
		idle();
		Thread.sleep(500);
		idle();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object target, String name) throws Exception {
		// Looks only at fields declared by the object's own class, not by its superclasses.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(target);
	}

	protected static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		// The declaring class is given explicitly, and target null sets a static field.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
