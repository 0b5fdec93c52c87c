/*
 * Drives the settings screen under Robolectric by clicking list rows and dialog controls as a user
 * would. It then checks what lands in the default shared preferences and what the objects built
 * from those preferences do. The helpers open, type and choose find a preference's row, click it
 * to raise its dialog and act in that dialog. They then idle the main looper so the change is
 * stored before the test reads it back. The sync tests start a local HTTP server that records each
 * request and always answers with a SOAP fault, so login is expected to throw and only the
 * recorded request is checked.
 */
package com.gallevia.mobilenoter.ui.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AudioQualities;
import unnamed.AudioRecorder;
import unnamed.CloudSyncClient;
import unnamed.SoapSyncClient;
import unnamed.SyncSettings;

/** The settings screen driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit 4 makes a new instance of the class for every test method, so each test builds and
	 * sets up its own activity here.
	 */
	private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

	/**
	 * The same default preferences the settings screen writes to, so the tests can read back
	 * exactly what a click stored.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	/** Taps the preference's row in the settings list and returns its dialog. */
	private AlertDialog open(String key) {
		// A key the screen does not define, or one whose row is not in the list, ends in the
		// AssertionError below.
		Preference preference = activity.findPreference(key);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The match is by identity: the adapter's item must be the very preference object the
			// activity returns.
			if (adapter.getItem(i) == preference) {
				list.performItemClick(null, i, adapter.getItemId(i));
				// Runs whatever the click posted to the main thread, so the dialog is showing
				// before getDialog is read.
				shadowOf(Looper.getMainLooper()).idle();
				return (AlertDialog) ((DialogPreference) preference).getDialog();
			}
		}
		throw new AssertionError(key + " is not listed");
	}

	private void type(String key, String text) {
		AlertDialog dialog = open(key);
		((EditTextPreference) activity.findPreference(key)).getEditText().setText(text);
		// The text is placed in the dialog's field before OK is pressed, so it is the value the
		// preference receives when the dialog closes with a positive result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void choose(String key, String entry) {
		AlertDialog dialog = open(key);
		CharSequence[] entries = ((ListPreference) activity.findPreference(key)).getEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entry.equals(entries[i].toString())) {
				// A ListPreference persists the entry value at the clicked position, not the
				// label; for example, the label "Desktop host over Wi-Fi" is stored as "lan".
				dialog.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// The label must equal an offered entry exactly, including case and spacing.
		throw new AssertionError(entry + " is not offered");
	}

	/** A server on 127.0.0.1 that hands over each request's path and body and answers a fault. */
	private static HttpServer listen(int port, final BlockingQueue<String> requests) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		// The root context catches every path, so a request is recorded whatever path the client
		// uses and the test can assert on that path.
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Each record is the path, a newline, then the body; the startsWith and contains
			// checks in the tests rely on this layout.
			requests.add(exchange.getRequestURI().getPath() + "\n" + body.toString("UTF-8"));
			byte[] answer = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<s:Fault><faultcode>s:Client</faultcode><faultstring>test</faultstring></s:Fault>"
					+ "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			// Status 500 with a Fault envelope is how SOAP 1.1 reports an error, so the clients'
			// login calls are expected to throw.
			exchange.sendResponseHeaders(500, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void theLanTargetTalksToThatHostWithThatKey() throws Exception {
		choose("mobilenoter.settings.sync.target", "Desktop host over Wi-Fi");
		type("mobilenoter.settings.sync.lan.server", "127.0.0.1");
		type("mobilenoter.settings.sync.lan.server.key", "4711");
		// The key is read with getInt, so the typed text "4711" must be stored as the number 4711,
		// not as a string.
		assertEquals("lan", prefs.getString("mobilenoter.settings.sync.target", null));
		assertEquals(4711, prefs.getInt("mobilenoter.settings.sync.lan.server.key", 0));

		BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
		HttpServer host = listen(41982, requests);
		try {
			// SyncSettings reads the stored target and builds the matching client; the test checks
			// which type comes back.
			Object facade = new SyncSettings(activity).getSyncFacade();
			assertTrue(facade instanceof SoapSyncClient);
			// Login fails on the server's fault. That exception is ignored because only the
			// outgoing request is under test.
			try {
				((SoapSyncClient) facade).login();
			} catch (Exception answeredWithAFault) {
			}
			// Waits up to ten seconds for the server thread to hand over the recorded request.
			String request = requests.poll(10, TimeUnit.SECONDS);
			assertTrue(request, request.startsWith("/Temporary_Listen_Addresses/MNWIFI\n"));
			assertTrue(request, request.contains("ValidateClient"));
			// The key must appear as an element's whole text.
			assertTrue(request, request.contains(">4711<"));
		} finally {
			// Stopping with no delay frees the port at once for the next test.
			host.stop(0);
		}
	}

	@Test
	public void theCloudTargetIsTheCloudClientWithThatUserAndPassword() throws Exception {
		choose("mobilenoter.settings.sync.target", "Cloud service");
		type("mobilenoter.settings.sync.cloud.user", "ann");
		type("mobilenoter.settings.sync.cloud.password", "s3cret");
		assertEquals("cloud", prefs.getString("mobilenoter.settings.sync.target", null));

		BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
		HttpServer service = listen(80, requests);
		try {
			Object facade = new SyncSettings(activity).getSyncFacade();
			assertTrue(facade instanceof CloudSyncClient);
			try {
				((CloudSyncClient) facade).login();
			} catch (Exception answeredWithAFault) {
			}
			String request = requests.poll(10, TimeUnit.SECONDS);
			assertTrue(request, request.contains(">ann<"));
			// The password goes out base64-encoded.
			assertTrue(request, request.contains(">" + Base64.getEncoder().encodeToString("s3cret".getBytes(StandardCharsets.UTF_8)) + "<"));
		} finally {
			service.stop(0);
		}
	}

	@Test
	public void theRecorderUsesTheChosenQualitysRate() throws Exception {
		// The label "High (44 kHz)" is stored as the value "2", as the next assertion shows.
		choose("mobilenoter.settings.editing.audio.quality", "High (44 kHz)");
		assertEquals("2", prefs.getString("mobilenoter.settings.editing.audio.quality", null));

		File wav = File.createTempFile("quality", ".wav");
		// Builds the recorder from the stored quality, so the rate in the file proves which
		// quality was read.
		AudioRecorder recorder = AudioQualities.fromSettings(activity);
		recorder.setOutputFile(wav.getPath());
		// Prepare, start, stop, release is the required order. The file is read only after
		// release, when recording is over and the header should be complete.
		recorder.prepare();
		recorder.start();
		recorder.stop();
		recorder.release();
		byte[] header = Files.readAllBytes(wav.toPath());
		// The WAV header holds the sample rate, little-endian, at byte 24.
		assertEquals(44100, ByteBuffer.wrap(header, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
	}

	@Test
	public void aKeyThatIsNotANumberIsRefused() {
		// A valid number is saved first, so the next, non-numeric entry has a known value it must
		// leave untouched.
		type("mobilenoter.settings.sync.lan.server.key", "12");
		type("mobilenoter.settings.sync.lan.server.key", "twelve");
		assertEquals(12, prefs.getInt("mobilenoter.settings.sync.lan.server.key", 0));
		// Both the stored int and the text the preference shows must stay at 12.
		assertEquals("12", ((EditTextPreference) activity.findPreference("mobilenoter.settings.sync.lan.server.key")).getText());
	}
}
