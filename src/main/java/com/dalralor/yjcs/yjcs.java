/*
 * Hosts the Cocos2d-x game view and exposes static entry points that native game code calls to
 * reach Android features. Each entry point posts a message to mMainThreadhandler, so the UI work
 * runs on the main thread: hiding the logo, returning to UcLoginActivity, paying or opening the
 * user center through the UC SDK, and showing or hiding a loading label. Because the handler and
 * views are set in onCreate, the static methods rely on onCreate having run first.
 * downloadFileWithPath turns a local path into a versioned remote URL, shows the loading label and
 * calls downloadfile, which downloads on the calling thread and hides the label again.
 */
package com.dalralor.yjcs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.dalralor.yjcs.uc.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class yjcs extends Cocos2dxActivity{

	private Cocos2dxGLSurfaceView mGLView;
	private static ImageView mImgLogo;

	/**
	 * Static so the static entry points can reach it; replaced on each onCreate.
	 */
	public static Handler mMainThreadhandler;
	private  static String mVersion;

	/**
	 * Label text chosen by downloadFileWithPath and shown by the what=20 message.
	 */
	private static String mDownloadname = "";
	public static String mResDownPath = "http://cdnres.game.example/";
	public static String mLuaDownPath =  "http://cdnres.game.example/script";
	private static ProgressBar pbload;
	private static TextView tv;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String packageName = getApplication().getPackageName();
		super.setPackageName(packageName);

		// don't set a cocos2dx.xml
		setContentView(R.layout.game_demo);

		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);

		Cocos2dxEditText mText = (Cocos2dxEditText) findViewById(R.id.textField);
		mGLView.setTextField(mText);

		mImgLogo = (ImageView) findViewById(R.id.login_logo);
		pbload = (ProgressBar)findViewById(R.id.loadprogressbar);
		pbload.setVisibility(View.INVISIBLE);
		tv = (TextView)findViewById(R.id.loadtv);
		tv.setVisibility(View.INVISIBLE);

		final yjcs activity = this;

		// Message codes: 0 hides the logo, 1 finishes this activity and opens UcLoginActivity, 2
		// pays with arg1 as the server id and arg2 as the amount, 3 opens the user center, 20
		// shows the loading label and 21 hides it.
		mMainThreadhandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						activity.finish();
						Intent intent = new Intent(yjcs.this,
								UcLoginActivity.class);
						startActivity(intent);
						break;
					case 0:// 首屏10秒后隐藏
						mImgLogo = (ImageView) findViewById(R.id.login_logo);
						mImgLogo.setVisibility(View.INVISIBLE);
						break;

					case 3:// 打开个人中心
						ucSdkEnterUserCenter();
						break;
					case 2:// 进行支付
						int server = msg.arg1;
						int count = msg.arg2;

						activity.onPay(server, count);
						break;
					case 20:// 打开加载提示
						Log.d("111111","8888888  打开加载信息");
						tv.setVisibility(View.VISIBLE);
						tv.setText("正在加载"+mDownloadname);
						pbload.setVisibility(View.VISIBLE);
						break;
					case 21:// 关闭加载提示
						Log.d("111111","8888888  关闭加载信息");
						tv.setVisibility(View.INVISIBLE);
						pbload.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}
				}
			}
		};

		// 10秒后隐藏首屏
		final Timer timer = new Timer();
		// The task cancels its own timer on the first run, so despite the period argument it fires
		// once, 10 seconds after creation.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mMainThreadhandler.sendEmptyMessage(0);
				timer.cancel();
			}
		}, 10000, 99999000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	public static void setLogoVisible() { // 隐藏Logo
		mMainThreadhandler.sendEmptyMessage(0);
	}

	public static void onLoginOut() {// 跳出到登陆界面
		mMainThreadhandler.sendEmptyMessage(1);
	}

	public static void onpayforgamejava(int server, int count) {// 支付调用

		Log.d("1111111","8888888888 支付信息C++完成发送");
		
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = server;
		msg.arg2 = count;

		mMainThreadhandler.sendMessage(msg);
	}
	
	public static void onpayforgamejavaString(String serverpay) {//支付相关信息字符串调用
		
		Log.d("1111111","8888888888 支付信息C++完成发送");

		// Splits on the last ';': "10;600" gives count 600 and server 10. With no ';' present,
		// substring(0, -1) throws StringIndexOutOfBoundsException, and a non-numeric part makes
		// parseInt throw NumberFormatException.
		String countStr = serverpay.substring( serverpay.lastIndexOf( ";" )+1 );
	    String serverStr = serverpay.substring( 0 , serverpay.lastIndexOf( ";" ) );
	    
	    if( countStr != null && serverStr != null ){
		    
		    int server = Integer.parseInt( serverStr );
		    int count =  Integer.parseInt( countStr );

			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = server;
			msg.arg2 = count;
			Log.d("11111","on pay for game java     server id = "+server+"   paycount = "+count );

			mMainThreadhandler.sendMessage(msg);
		}

	}

	public static void loginGameCenter() {// 进入游戏中心界面
		mMainThreadhandler.sendEmptyMessage(3);
	}

	/**
	 * Uses external storage when mounted, otherwise the system download cache directory.
	 */
	public static String getSDcardPath() {// 返回SD（SD未挂载状态下：系统下载/缓存目录）

		Log.d("1111","已经开始 获取sdcard路径");
		String result = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			result = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			result = Environment.getDownloadCacheDirectory().getAbsolutePath();
		}
		return result;
	}
	/**
	 * 支付
	 */
	private void onPay(int serverId, int count) {

		PaymentInfo info = new PaymentInfo();
		// 分区ID + "|UC" + UC登录用户id
		info.setCustomInfo(String.valueOf(serverId)+"|UC"+UcLoginActivity.suid);
		info.setServerId(UCSdkConfig.serverId);

		info.setAmount(count);
		// true为打开连续充值模式
		info.setAllowContinuousPay(true);
		try {
			UCGameSDK.defaultSDK().pay(this.getApplicationContext(), info,
					new UCCallbackListener<OrderInfo>() {

						@Override
						public void callback(int statuscode, OrderInfo orderinfo) {
							String text = "";
							// Status 0 means the order was placed, -500 means the user closed the
							// payment screen and -10 means the SDK was not initialized; results
							// are only logged.
							switch (statuscode) {
							case 0:
								if (orderinfo != null) {
									String orderText = orderinfo.getOrderAmount()
											+ "," + orderinfo.getOrderId()
											+ "," + orderinfo.getPayWay();
									Log.d("UCGameSDK", "UCGameSDK调用支付下订单成功。支付回调信息＝"
											+ orderText);
								}
								break;
							case -500:
								text += "UCGameSDK支付界面退出\n";
								Log.e("UCGameSDK", text);
								break;
							case -10:
								text += "UCGameSDK调用支付接口失败，未初始化\n";
								Log.e("UCGameSDK", text);
								break;
							default:
								break;
							}
						}

					});
		} catch (Exception e) {
			Log.e("UCGameSDK", "UCGameSDK支付接口调用异常", e);
		}
	}

	/**
	 * 进入个人中心
	 */
	private void ucSdkEnterUserCenter() {
		try {
			UCGameSDK.defaultSDK().enterUserCenter(
					this.getApplicationContext(),
					new UCCallbackListener<String>() {

						@Override
						public void callback(int statuscode, String data) {
							switch (statuscode) {
							case 0:
								break;
							default:
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	////////android端下载文件/////
	  public static boolean downloadFileWithPath( String path ){

		  // Paths ending in "lua" are fetched from the script base with the version appended:
		  // ".../main.lua" with version V becomes mLuaDownPath + "-V/main.lua".
		  if( path.substring(path.length() -  3 ).equals("lua") ){//升级更新lua文件
			  mVersion = DownloadActivity.mVersion;
              String filename = path.substring( path.lastIndexOf("/")+1 );
              mDownloadname = "系统文件";
              mMainThreadhandler.sendEmptyMessage(20);
              return downloadfile(mLuaDownPath+"-"+mVersion+"/"+ filename ,path );
		  }
		  else{//更新lua以外的文件
              mVersion = DownloadActivity.mVersion;
              // For ".../resources/scene/a.png" this gives "resources/scene/a.png". The first 9
              // characters are "resources", so the versioned path is "resources-V/scene/a.png". If
              // "resources" is missing, indexOf returns -1 and substring throws.
              String filepath = path.substring( path.indexOf("resources") );
              String filekind = filepath.substring( filepath.indexOf("/")+1 );
              String versionedPath = filepath.substring( 0 , 9 )+"-"+mVersion+filepath.substring(9);

              // A file directly under resources counts as a base resource; otherwise the first
              // folder name, such as "scene", picks the label.
              int index = filekind.indexOf("/");//先判断是大资源包还是小资源包
              if( index < 0 ){//基础资源
            	  mDownloadname = "基础资源";
              }else{//小资源包(场景，魂，灵等等)
            	  filekind = filekind.substring(0, index);
                  Log.d("111111111","888888  " +filekind +"|||||"+versionedPath);

                  if( filekind.equals("scene") ){
                	  mDownloadname = "场景资源";
                  }
                  else if( filekind.equals("partner") ){
                	  mDownloadname = "角色资源";
                  }
                  else if( filekind.equals("spirit") ){
                	  mDownloadname = "斗魂资源";
                  }
                  else if( filekind.equals("soul") ){
                	  mDownloadname = "经脉资源";
                  }else{
                	  mDownloadname = "系统资源";
                  }
              }
              
              mMainThreadhandler.sendEmptyMessage(20);
              Log.d("DownloadWithPath", "filepath =   "+filepath);
		      return downloadfile(mResDownPath+versionedPath,path );
		  }
	  }

	/**
	 * 下载文件
	 */
	public static boolean downloadfile(String downloadUrl, String path) {
		// Runs on the calling thread and blocks until the transfer ends, returning true on success
		// and false on any exception.
		System.out.println("7777777=" + path);
		Log.d("111111","7777777   "+path);

		//获取文件夹路径
		String folderpath = path.substring(0, path.lastIndexOf("/"));
		Log.d("111111","77777777   "+folderpath);

		//创建文件夹
		File folder = new File(folderpath);
        if( !folder.exists() || !folder.isDirectory() ){
            folder.mkdirs();
        }

		File localFile = new File(path);//创建下载文件
		Log.d("111111","77777777 1111  ");
		// Any existing file is deleted first, so each call rewrites the file from byte 0 instead
		// of resuming.
		if (localFile.exists()) {//存在删除该文件 重新覆盖
			localFile.delete();
		}
		Log.d("111111","77777777 222222  ");

		try {

			localFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// 指定下载地址
			URL url = new URL(downloadUrl);
			// 连接对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置超时间为20秒
			conn.setConnectTimeout(20 * 1000);
			// 设置请求方式
			conn.setRequestMethod("GET");
			//设置本地文件存放位置
			RandomAccessFile threadfile = new RandomAccessFile(path, "rwd");
			try {
				//输入流
				InputStream inStream = conn.getInputStream();
				byte[] buffer = new byte[1024*100];
				int offset =0;
				while ( (offset = inStream.read(buffer) )!=-1) {
					threadfile.write(buffer, 0, offset);				
				}
			} finally {//关闭文件和连接
				threadfile.close();
				conn.disconnect();
			}

			// The loading label is hidden on both success and failure so it never stays visible.
			mMainThreadhandler.sendEmptyMessage(21);	
			Log.d("111111","777777   return  true");
			return true;

			}catch (Exception e) {
				e.printStackTrace();
				// A partly written file is removed, so a failed download leaves no file at the
				// path.
				if (localFile.exists()) {//下载失败删除该文件
					localFile.delete();
				}
				mMainThreadhandler.sendEmptyMessage(21);
				Log.d("111111","77777   return  false");

				return false;
		}
	}
}
