package com.garlaria.banyuetannews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garlaria.banyuetannews.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Test side of the stub server: one server per JVM on the app's proxy port, serving target/stub-data,
 * which each test empties and fills with its own data.
 */
public class TestServer {
	static final File DATA = new File("target/stub-data");
	private static boolean started;

	/** Puts the device on a connected wifi network, as a phone would be. */
	static void online() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Empties the data folder, makes sure the server answers from it and puts the device online. */
	static File start() throws IOException {
		Constant.isChanged = false; // as in a new process
		online();
		delete(DATA);
		new File(DATA, "files").mkdirs();
		if (!started) {
			try {
				StubServer.start(DATA, Integer.getInteger("http.proxyPort"));
			} catch (BindException e) {
				// another sandbox's copy of this class already serves the same folder
			}
			started = true;
		}
		return DATA;
	}

	/** Writes one data file, one line per record. */
	static void write(String name, String... lines) throws IOException {
		File file = new File(DATA, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	/** Copies a file of the start data (stubs/data/files) into the test's files folder. */
	static void copyFile(String name) throws IOException {
		Files.copy(new File("stubs/data/files", name).toPath(), new File(DATA, "files/" + name).toPath());
	}

	/** Runs the main looper until the condition holds, letting the app's threads answer. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(30);
		}
		throw new AssertionError("timed out");
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
