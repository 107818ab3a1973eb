/*
 * Fetches the versioned resource package before the game can start, shows its progress, and opens
 * the UC login screen once it is done. onCreate stores the telephony service and the app version
 * in static fields and builds the package name from that version. It then hands a Downloader a
 * main-thread Handler, the remote address and the local path. The download is told to start on
 * every resume and to pause on every pause, and the Handler's messages drive the two text views.
 */
package com.dalralor.yjcs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.dalralor.yjcs.uc.R;

public class DownloadActivity extends Activity {

	public static TelephonyManager telephonyManager;
	public static String channelId = "uc";//渠道号
	public static String mVersion;

	private Downloader mDownloader;
	private TextView tv;
	private TextView notify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("DownloadActivity", "获取版本号失败", e);
		}
		setContentView(R.layout.activity_download);
		tv = (TextView) findViewById(R.id.tv);
		notify = (TextView) findViewById(R.id.notify);

		// If the version lookup failed, mVersion keeps its earlier value, so on a first run the
		// name becomes "resources-null.zip".
		String packageName = "resources-" + mVersion + ".zip";
		// The Handler is created on the main thread inside onCreate, so handleMessage runs there
		// and may touch the views.
		mDownloader = new Downloader(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 下载进度
					// arg1 is read as bytes and cut to whole KB by integer division, so 307200
					// shows as 300, while arg2 is printed as KB/s unchanged.
					tv.setText("已下载：" + msg.arg1 / 1024 + "KB  速度：" + msg.arg2 + "KB/s");
					break;
				case 2:// 下载完成，进入登录界面
					startActivity(new Intent(DownloadActivity.this, UcLoginActivity.class));
					// Finishing removes this screen, so back from login does not return here.
					finish();
					break;
				case 99:// 下载失败
					notify.setText("资源下载失败，请检查网络后重新进入游戏");
					break;
				default:
					break;
				}
			}
		}, yjcs.mResDownPath + packageName, yjcs.getSDcardPath() + "/" + packageName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDownloader.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDownloader.pause();
	}
}
