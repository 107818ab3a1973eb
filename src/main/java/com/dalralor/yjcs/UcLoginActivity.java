/*
 * Signs the player in through the UC game SDK, then hands over to the game screen. onCreate
 * initialises the SDK with the values from UCSdkConfig and wires the login button, so init always
 * runs before any tap can ask for login.
 */
package com.dalralor.yjcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;

import com.dalralor.yjcs.uc.R;

public class UcLoginActivity extends Activity {

	/**
	 * Written only by a successful login; a failed attempt leaves the previous value in place.
	 */
	public static String suid;//UC登录用户id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uc_login);
		ucSdkInit();
		findViewById(R.id.loginbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ucSdkLogin();
			}
		});
	}

	/**
	 * 初始化UC SDK
	 */
	private void ucSdkInit() {
		UCGameSDK.defaultSDK().initSDK(getApplicationContext(), UCSdkConfig.cpId,
				UCSdkConfig.gameId, UCSdkConfig.serverId, UCSdkConfig.debugMode,
				new UCCallbackListener<String>() {

					@Override
					public void callback(int statuscode, String data) {
						// The result is only logged and the button is wired either way, so a
						// failed init shows up later as a failed login.
						Log.d("UCGameSDK", "UCGameSDK初始化结果code=" + statuscode);
					}
				});
	}

	/**
	 * 登录，成功后进入游戏
	 */
	private void ucSdkLogin() {
		UCGameSDK.defaultSDK().login(getApplicationContext(),
				new UCCallbackListener<String>() {

					@Override
					public void callback(int statuscode, String data) {
						// Status 0 means signed in, with data holding the user id; the id is
						// stored before the game screen opens and this one finishes. Any other
						// status only logs and leaves the screen up for another tap.
						if (statuscode == 0) {
							suid = data;
							startActivity(new Intent(UcLoginActivity.this, yjcs.class));
							finish();
						} else {
							Log.e("UCGameSDK", "UCGameSDK登录失败code=" + statuscode);
						}
					}
				});
	}
}
