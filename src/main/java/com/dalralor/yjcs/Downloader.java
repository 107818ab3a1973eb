/*
 * Downloads one remote file into a local file on a background thread, resuming from the local
 * file's current length, and reports to the given Handler. start() decides the resume offset,
 * sends a one-time report on a fresh start, then calls downloadAsyn, whose worker writes each
 * chunk at the right offset and posts a what=1 progress message after each 100 KB or more. A
 * what=2 message follows a finished transfer and what=99 follows an exception. pause() and stop()
 * flip the volatile mState, which the worker checks after every chunk.
 */
package com.dalralor.yjcs;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Downloader {
	enum DownloadState {RUN ,STOP};
	
	/**
	 * Size of the read buffer, so one read returns at most 100 KB.
	 */
	private final int SIZE_EACH_LOAD = 1024 * 100;//100K 每次下载数据量
	/**
	 * Bytes that must build up in mCurRecSize before a progress message is sent.
	 */
	private final int SIZE_EACH_NOTIFY = 1024 * 100;//100K 绑定通知量

	Handler mHandler;//下载进程通知handler

	String mRemoteFileUrl;//远程文件路径
	String mLocalFilePath;//本地文件存放路径

	volatile DownloadState mState;//下载状态
	int mWhat;//下载内容

	/**
	 * Only advanced when a progress message is sent, so it lags the bytes actually written by up
	 * to mCurRecSize.
	 */
	long mRecSize;//当前已下载
	private long startTime ;//开始时间
	private long curTime ;//当前时间
	private int usedTime = 0 ;//已经消耗的时间
	private int downloadSpeed = 0;//下载速度
	long mCurRecSize = 0;//当前接收量(用来接收数据统计平局速度)
	
	public Downloader(Handler handler, String remoteFileUrl, String localFilePath ){
		this.mHandler = handler;
		this.mRemoteFileUrl = remoteFileUrl;
		this.mLocalFilePath = localFilePath;
	}
	//从网络下载文件的方法
	private void downloadAsyn(final long seekPos) {
		
		mRecSize = seekPos;
		mCurRecSize = 0;


		Log.d("11111111", "88888888  downloadAsyn start download");
		new Thread(new Runnable() {
			public void run() {
				try {

					long fileSize = getRemoteFileSize();
					if(fileSize == -1)//无法获取文件大小时使用默认值
						fileSize = 193317409;

					// When the local length already equals the remote size, no request is made and
					// completion is reported at once; for example, a 5,000-byte local file with a
					// remote size of 5,000 goes straight to the what=2 message.
					if(fileSize != seekPos){
						URL url = new URL(mRemoteFileUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(20 * 1000);
						conn.setRequestMethod("GET");
						System.out.println("fileSize=" + fileSize);
						InputStream inStream;

						startTime = System.currentTimeMillis() ;

						// A Range header is only needed when resuming; a fresh download asks for
						// the whole body.
						if (seekPos != 0) {
							conn.setRequestProperty("Range", "bytes=" + seekPos + "-"
									+ fileSize);
						}
						RandomAccessFile threadfile = new RandomAccessFile(
								mLocalFilePath, "rwd");//读写操作系统级别同步

						try {
							threadfile.seek(seekPos);//从指定位置读写文件

							//从输入流读数据
							inStream = conn.getInputStream();
							byte[] buffer = new byte[SIZE_EACH_LOAD];
							int offset = 0;
							while ((offset = inStream.read(buffer)) != -1) {
								threadfile.write(buffer, 0, offset);//往本地文件写
							
								mCurRecSize += offset;

								if (mCurRecSize >= SIZE_EACH_NOTIFY){//绑定通知
								
									//当前已下载长度
									mRecSize += mCurRecSize;
								
									curTime = System.currentTimeMillis() ;
								
									// Whole seconds since the request began; a value of 0 is
									// forced to 1 to keep the division below defined.
									usedTime = (int)((curTime - startTime)/1000);
									if(usedTime==0) usedTime = 1;
									// Average KB/s over this session only: with seekPos 0,
									// mRecSize 2,048,000 and 4 seconds, it is 2,048,000 / 4 / 1024
									// = 500.
									downloadSpeed = (int)((mRecSize - seekPos)/usedTime)/1024;

									//构建消息
									Message msg = Message.obtain();
									msg.what = 1;
									// Cast because Message.arg1 is an int.
									msg.arg1 = (int)mRecSize;//当前下载大小
									msg.arg2 = downloadSpeed;//下载速度

									//发送消息
									mHandler.sendMessage(msg);
									mCurRecSize = 0;//本次通知已经完成,当前下载量清零
								}
								// Checked after each chunk; returning here still runs the finally
								// block but skips the what=2 message and the code after the catch.
								if(mState != DownloadState.RUN ){//暂停状态
									return ;
								}
							}	
						} finally {//关闭文件和连接
							threadfile.close();
							conn.disconnect();
						}
				}//if
					//通知下载完成

					Message msg = Message.obtain();
					msg.what = 2;
					msg.arg1 = (int)fileSize;//当前下载大小
					msg.arg2 = (int)fileSize;//下载速度

					//发送消息
					mHandler.sendMessage(msg);
					
				}catch (Exception e) {
					e.printStackTrace();
					// 发送消息 通知任务失败					
					Message msg = Message.obtain();
					msg.what = 99;
					msg.arg1 = 0;//当前下载大小
					msg.arg2 = 0;//下载速度

					//发送消息
					mHandler.sendMessage(msg);


					mState = DownloadState.STOP;
					updateDatabase();
			}
				mState = DownloadState.STOP;
				updateDatabase();
			}
		}).start();
	}

	/**
	 * 获取远程文件大小
	 * @return
	 */
	private long getRemoteFileSize(){
		long filesize=-1;
		try{
			URL url = new URL(  this.mRemoteFileUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5*1000);
			conn.setRequestMethod("GET");
			filesize = conn.getContentLength();
			conn.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}
		return filesize;
	}

	/**
	 * 首次下载或继续下载
	 */
	public void start(){
		
		Log.d("11111111", "88888888  start download");
		// mState starts null, so the first call passes; a second call while running does nothing.
		if (this.mState != DownloadState.RUN) {
			mState = DownloadState.RUN ;
			long startPos = 0;
			File localFile = new File(this.mLocalFilePath);
			if(localFile.exists() ){ 
				startPos = localFile.length();//当前已下载长度
			}
			else{
				try {
					localFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Only on a brand-new download is the channel id and device id sent to the union
			// endpoint; the response body is read and ignored, and any failure is only printed.
			if( startPos == 0){//第一次开始下载,往服务器传递
				if(DownloadActivity.telephonyManager != null ){
					String deviceid = DownloadActivity.telephonyManager.getDeviceId();

	                String url = "http://server.game.example/union.php?channel_id="+DownloadActivity.channelId+"&device_id="+deviceid;

					HttpGet httpRequest= new HttpGet(url);

					try{
						// 发送请求并等待响应
						HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
						// 若状态码为200 ok
						if(httpResponse.getStatusLine().getStatusCode()==200)
						{					
							// 读返回数据
							EntityUtils.toString(httpResponse.getEntity());					
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			
			downloadAsyn(startPos);
		}
	}

	public void pause(){
		mState = DownloadState.STOP;
		updateDatabase();
	}

	//停止下载
	public void stop(){
		mState = DownloadState.STOP;
		updateDatabase();
	}
	private void updateDatabase(){
		
	}
}
