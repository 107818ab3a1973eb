/*
 * Exercises the game activity yjcs under Robolectric: its loading views, sign-out, payment and
 * user-center calls into the UC SDK, the storage path choice, and file downloads from a local
 * server. Many of yjcs's entry points are static, and their effects only show after the main
 * looper is idled. SDK outcomes are checked through lines logged under the UCGameSDK tag.
 */
package com.dalralor.yjcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.uc.gamesdk.UCGameSDK;

import com.dalralor.yjcs.uc.R;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YjcsTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String text) {
		// Searches every line logged under that tag so far in this test.
		return ShadowLog.getLogsForTag("UCGameSDK").stream().anyMatch(log -> log.msg.contains(text));
	}

	/** Whether this process still holds a file under root open. */
	private static boolean opened(String root) throws Exception {
		// Reads this process's descriptors as symlinks in /proc/self/fd, so this works only on
		// Linux; entries that vanish or cannot be read count as not matching.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith(root);
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	@Test
	public void opensWithLoadingHiddenAndLogoShownUntilHidden() {
		ActivityController<yjcs> controller = Robolectric.buildActivity(yjcs.class).setup();
		yjcs game = controller.get();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.loadtv).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.loadprogressbar).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.login_logo).getVisibility());
		// The logo change only shows after idle(), so the check comes after it.
		yjcs.setLogoVisible();
		idle();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.login_logo).getVisibility());
		controller.pause().resume();
	}

	@Test
	public void loginOutClosesGameAndOpensLogin() {
		yjcs game = Robolectric.buildActivity(yjcs.class).setup().get();
		yjcs.onLoginOut();
		idle();
		assertTrue(game.isFinishing());
		assertEquals(UcLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payReachesTheSdkAfterLogin() {
		// UcLoginActivity's onCreate initialises the SDK; without it every SDK call answers -10.
		Robolectric.buildActivity(UcLoginActivity.class).setup();
		Robolectric.buildActivity(yjcs.class).setup();
		// The string form carries two numbers split by ';'. With the paid flag unset the SDK
		// answers -500, which the test expects to be logged as leaving the payment screen.
		yjcs.onpayforgamejavaString("3;600");
		idle();
		assertTrue(logged("UCGameSDK支付界面退出"));
		UCGameSDK.defaultSDK().setPaid(true);
		yjcs.onpayforgamejava(3, 600);
		idle();
		// Reset before the assertion so that a failing check cannot leave later payments marked
		// paid in the shared SDK instance.
		UCGameSDK.defaultSDK().setPaid(false);
		assertTrue(logged("支付回调信息＝600"));
	}

	@Test
	public void gameCenterReachesTheSdkUserCenter() {
		Robolectric.buildActivity(UcLoginActivity.class).setup();
		Robolectric.buildActivity(yjcs.class).setup();
		yjcs.loginGameCenter();
		idle();
		assertTrue(logged("user center"));
	}

	@Test
	public void sdCardPathFallsBackToDownloadCache() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage gives the external directory; unmounted storage falls back to the
		// download cache.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), yjcs.getSDcardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(Environment.getDownloadCacheDirectory().getAbsolutePath(), yjcs.getSDcardPath());
	}

	/** The CDN at 127.0.0.1:80, where stubs/hosts sends the code's own URLs. */
	@Test
	public void downloadsScriptsAndResourcesFromTheirVersionFolders() throws Exception {
		// Creating DownloadActivity fills the static version, 1.0 here, which the request paths
		// below carry in their folder names.
		Robolectric.buildActivity(DownloadActivity.class).create();
		yjcs game = Robolectric.buildActivity(yjcs.class).setup().get();
		MockWebServer server = new MockWebServer();
		// The server hands out these responses in order: one for the script, one for the scene
		// resource, then a 404.
		server.enqueue(new MockResponse().setBody("print(1)"));
		server.enqueue(new MockResponse().setBody("scene"));
		server.enqueue(new MockResponse().setResponseCode(404));
		server.start(InetAddress.getByName("127.0.0.1"), 80);
		String root = Files.createTempDirectory("sd").toString();
		try {
			// A local path under script/ maps to the remote folder script-1.0 and keeps the rest
			// of the path.
			assertTrue(yjcs.downloadFileWithPath(root + "/script/main.lua"));
			assertEquals("/script-1.0/main.lua", server.takeRequest().getPath());
			assertTrue(yjcs.downloadFileWithPath(root + "/resources/scene/a.png"));
			assertEquals("/resources-1.0/scene/a.png", server.takeRequest().getPath());
			assertEquals("scene", Files.readString(new File(root + "/resources/scene/a.png").toPath()));
			idle();
			// Loading a file under resources/scene puts the scene-loading text in loadtv once the
			// looper runs.
			assertEquals("正在加载场景资源", ((TextView) game.findViewById(R.id.loadtv)).getText().toString());
			// The 404 makes the call return false, and the test expects no partial file and no
			// descriptor under root still open.
			assertFalse(yjcs.downloadFileWithPath(root + "/resources/b.png"));
			assertFalse(new File(root + "/resources/b.png").exists());
			assertFalse(opened(root));
		} finally {
			server.shutdown();
		}
	}
}
