/*
 * Drives DownloadActivity under Robolectric against a local web server that answers both the
 * report request and the package download. The tests cover a full download, a resumed partial one
 * and a failure. Each test marks storage as mounted. The dispatcher answers report paths with
 * "ok", plain requests with the whole package, and ranged requests with HTTP 206 and the tail from
 * the requested offset. download() builds the screen, gives it a device id before resuming, then
 * polls until it finishes or shows a failure notice.
 */
package com.dalralor.yjcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dalralor.yjcs.uc.R;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The CDN and the union server at 127.0.0.1:80, where stubs/hosts sends the code's own URLs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	/**
	 * 300 KB, that is 307200 bytes, filled from a fixed seed in setUp so every run compares
	 * against the same content.
	 */
	private final byte[] pack = new byte[300 * 1024];
	private final MockWebServer server = new MockWebServer();
	private File local;

	@Before
	public void setUp() {
		new Random(1).nextBytes(pack);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Matches the name DownloadActivity builds from the test app's version 1.0, under the
		// directory getSDcardPath returns while storage is mounted.
		local = new File(Environment.getExternalStorageDirectory(), "resources-1.0.zip");
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String range = request.getHeader("Range");
				if (request.getPath().startsWith("/union.php")) {
					return new MockResponse().setBody("ok");
				}
				if (range == null) {
					return new MockResponse().setBody(new Buffer().write(pack));
				}
				// For a header such as "bytes=1000-307200", the text between index 6 and the dash
				// is "1000", the first byte still missing.
				int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				return new MockResponse().setResponseCode(206)
						.setBody(new Buffer().write(Arrays.copyOfRange(pack, from, pack.length)));
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds. Idling the main looper delivers messages
		// queued for the main-thread Handler, which would otherwise never run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private DownloadActivity download() throws InterruptedException {
		ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).create();
		// Set after create, which fills the static telephonyManager, and before resume, which
		// starts the download; the first test expects this id in the report.
		shadowOf(DownloadActivity.telephonyManager).setDeviceId("860000000000001");
		DownloadActivity screen = controller.start().resume().get();
		waitFor(() -> screen.isFinishing() || ((TextView) screen.findViewById(R.id.notify)).length() > 0);
		return screen;
	}

	@Test
	public void firstStartReportsAndDownloadsThenOpensLogin() throws Exception {
		server.start(InetAddress.getByName("127.0.0.1"), 80);
		DownloadActivity screen = download();
		assertTrue(((TextView) screen.findViewById(R.id.tv)).getText().toString().endsWith("KB/s"));
		// The report is expected to be the first request the server sees, ahead of the package.
		assertEquals("/union.php?channel_id=uc&device_id=860000000000001", server.takeRequest().getPath());
		assertEquals(UcLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(pack, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void partialPackageResumesWithRange() throws Exception {
		Files.write(local.toPath(), Arrays.copyOf(pack, 1000));
		server.start(InetAddress.getByName("127.0.0.1"), 80);
		download();
		// Discards the report request, so the next one taken is the ranged download.
		server.takeRequest();
		assertEquals("bytes=1000-" + pack.length, server.takeRequest().getHeader("Range"));
		assertArrayEquals(pack, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void cdnDownShowsFailureAndStays() throws Exception {
		// No server is started here, so the connection fails and the notice is set instead of the
		// login screen opening.
		DownloadActivity screen = download();
		assertTrue(((TextView) screen.findViewById(R.id.notify)).getText().toString().contains("失败"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
