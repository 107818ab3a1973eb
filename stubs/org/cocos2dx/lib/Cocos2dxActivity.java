/*
 * Stand-in for the cocos2d-x engine's activity: the game engine is not rebuilt here.
 * A plain Activity that keeps the package name; nothing native is loaded.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	private String mPackageName;

	protected void setPackageName(String packageName) {
		mPackageName = packageName;
	}
}
