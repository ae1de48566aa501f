/*
 * Runs a queue of download tasks, each a JSON entry, and gets each file onto a remote device. It
 * first polls a web service for the device's online and download status. If the device reports the
 * phone's current Wi-Fi network, the service asks the server to prepare the file, opens a socket
 * to the device's IP, and streams the HTTP download to it through worker threads. Otherwise it
 * asks the server to push the file to the device, then keeps polling until the device reports on
 * that file id. All results arrive as messages on msgHandler, which advances the task queue and
 * re-arms a 40-second timeout (message 65536) at each step. The head of arr_download is the
 * current task; its fields are loaded by getDownLoadTask and cleared by removeDownUrl or
 * close_fun.
 */
package com.http.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.fenbetia.talkypenlibrary.util.LogUtils;
import com.fenbetia.talkypenlibrary.util.SpUtils;
import com.socket.client.SocketClient;
import com.socket.client.SocketDataPackage;
import com.socket.client.SocketUntil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-only service: each start intent adds tasks, and the service stops itself once the queue is
 * empty or a terminal error is broadcast.
 */
public class DownLoadService extends Service {

	public static String TAG = "DownLoadService";
	/**
	 * Null whenever no HTTP transfer runs; startHttpDownLoad creates it at offset file_start and
	 * stopHttpDownLoad interrupts it and sets it back to null.
	 */
	private HttpDownLoad httpDownLoad = null;
	/**
	 * Each socket worker is replaced, not reused: its clear method sets the interrupt flag and
	 * drops the reference.
	 */
	private SocketClient.SocketConnectThread mSocketConnectThread = null;
	private SocketClient.SocketSendRequestPackage mSocketSendRequestPackage = null;
	private SocketClient.SocketReadThread mSocketReadThread = null;
	private SocketClient.SocketSendFileThread socketSendFileThread = null;
	private String model;
	private Resources resource;
	/**
	 * -1 means not connected; it is set from message 4, and closeSocket only acts on ids above
	 * zero.
	 */
	private int socketId = -1;// socketID

	// 下载任务主要信息
	private String downurl = null, downname = null, dir_name = null, downfileId = null;

	/**
	 * file_total comes from message 1 as a Long; file_start comes from the 512/8192 reply and is
	 * the offset HttpDownLoad resumes from.
	 */
	private long file_total = 0, file_start = 0;// 下载文件大小,开始位置

	/**
	 * Chosen from the first non-zero device status by comparing SSIDs; close_fun resets it to
	 * DEFAULT_MODE, so a reconnect decides again.
	 */
	private int net_mode = DEFAULT_MODE;

	/**
	 * Keys of each task object in the JSON array passed as the "data" extra.
	 */
	public static String DOWNDIR = "down_dir", DOWNNAME = "down_name", DOWNURL = "down_url", DOWNID = "down_id";
	public static String DOWNLOAD = "download_title";
	public static String WIFIINFO = "wifi_information";
	public static String HONGENDOWNLOADFILENAME = "hongendownloadfname";
	public static boolean HONGENFILENAME;

	/**
	 * reconnect is set after a dropped connection; it suppresses the start-success broadcast and
	 * switches the status-0 polling limit. ishongendownload is taken from the "hongen" extra and
	 * passed to HttpUtils2.
	 */
	private Boolean reconnect = false, ishongendownload = false;
	/**
	 * Runs the getDeviceInfo polls and the dismssDialog shutdown on the main looper.
	 */
	private Handler handler = new Handler();

	// 65536 为下载超时消息
	private Handler msgHandler = new Handler() {
			// State machine for the socket threads, HttpDownLoad and the timeout. On the LAN path:
			// message 4 (connected) sends a request at offset 0. The first 512/8192 reply starts
			// the HTTP fetch. Message 1 then gives the size, and a second request goes out. The
			// second reply, which arrives while httpDownLoad already exists, starts
			// SocketSendFileThread.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

					// Requests again with position file_start + file_total; for example, a resume
					// offset of 2048 and a size of 10000 sends 12048.
					case 1:// 设备端返回文件大小
						file_total = (Long) msg.obj;
						sendSocketSendRequestPackage(dir_name, downname, file_start + file_total, 0, 2, 1);
						break;
					// The reader starts before the request is sent so the device's reply is not
					// missed.
					case 4:// 连接设备端成功

						// msg.obj must be an Integer here; any other type throws
						// ClassCastException.
						socketId = (Integer) msg.obj;
						LogUtils.e(TAG, "连接服务器成功=" + socketId);
						SocketRead();
						clearSocketConnectThread();
						if (!getDownLoadTask()) { // 无下载任务
							stopSelf();
						} else { // 有下载任务
							sendSocketSendRequestPackage(dir_name, downname, 0, 0, 2, 1);
						}
						break;
					// The connect thread is cleared before failing so a later StartLAN can create
					// a new one.
					case 8:// 连接设备端失败

						LogUtils.e(TAG, "连接设备服务端失败");
						clearSocketConnectThread();
						sendBroadcast(new Intent("broadcast_download_start_fail"));
					    stopSelf();
						break;
					// Every progress notice pushes the watchdog back by 40 seconds; without these
					// notices a slow transfer would hit message 65536.
					case 32:// 重新计时下载超时
						msgHandler.removeMessages(65536);
						msgHandler.sendEmptyMessageDelayed(65536, 40000);
						break;
					// close_fun clears the task fields but keeps the queue, so the next status
					// poll reloads the same head task with reconnect set.
					case 64:
					case 32768:// 连接中断，重新查询设备
						close_fun();
						reconnect = true;
						handler.post(getDeviceInfo);
						break;
					// The reply carries the start position as an Integer; it is stored even when
					// no task is loaded.
					case 512:
					case 8192:// 请求成功，返回文件开始位置

						msgHandler.removeMessages(65536);
						file_start = (Integer) msg.obj;
						// downname is null after close_fun or removeDownUrl, so the queue head is
						// reloaded and requested from offset 0.
						if (downname == null) { // 文件名已为空
							if (!getDownLoadTask()) { // 无下载任务
								stopSelf();
							} else { // 有下载任务
								sendSocketSendRequestPackage(dir_name, downname, 0, 0, 2, 1);
							}
						} else {
							// The first reply starts the HTTP fetch; a reply while it already
							// exists releases it with setstart(true) and begins sending to the
							// device.
							if (httpDownLoad == null) {
								startHttpDownLoad();
							} else {
								httpDownLoad.setstart(true);
								socketSendFileThread = new SocketClient.SocketSendFileThread(

										getApplicationContext(),
										msgHandler,
										socketId,
										downname, wifi, file_total);
								socketSendFileThread.start();
								// After a reconnect the start was already announced, so only a
								// fresh task broadcasts start success.
								if (!reconnect) {
									Intent it = new Intent("broadcast_download_start_success");
									// Names are reported without .bnl or .zce; for example,
									// "book.bnl" becomes "book".
									it.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
									sendBroadcast(it);
									LogUtils.e("下载="+downname);
								}
								reconnect = false;
							}
						}
						break;
					// A refusal ends the whole service; remaining queued tasks are not tried.
					case 1024:// 请求被拒绝
						msgHandler.removeMessages(65536);
						clearSocketSendFile();
						stopHttpDownLoad();
						close_fun();
						sendBroadcast(new Intent("broadcast_download_refuse"));
						stopSelf();
						break;

					// The device already holds the file, so it is dropped from the queue and the
					// next task is tried on the same socket.
					case 4096:// 文件已存在
						msgHandler.removeMessages(65536);
						clearSocketSendFile();
						stopHttpDownLoad();
						Intent it_exist = new Intent("broadcast_download_exist");
						it_exist.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
						sendBroadcast(it_exist);
						removeDownUrl();
						// With nothing left, a "close" request is sent and teardown waits 1 second
						// so that packet can go out before the socket is closed.
						if (!getDownLoadTask()) {
							sendSocketSendRequestPackage("close", "close", 0, 0, 0, 0);
							new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										close_fun();
										stopSelf();
									}
								}, 1000);

						} else {
							// A lost socket ends the service even though tasks remain queued.
							if (socketId <= 0) {
								close_fun();
								stopSelf();
							} else {
								sendSocketSendRequestPackage(dir_name, downname, 0, 0, 2, 1);
							}
						}
						break;
					// The finish broadcast needs downname, which a reconnect or a skip may already
					// have cleared.
					case 16384:// 下载完成
						msgHandler.removeMessages(65536);
						clearSocketSendFile();
						stopHttpDownLoad();
						if (downname != null) {
							Intent it_finish = new Intent("broadcast_download_finish");
							it_finish.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
							sendBroadcast(it_finish);
						}
						removeDownUrl();
						// Same teardown as the exists case, with a 500 ms wait for the "close"
						// packet.
						if (!getDownLoadTask()) {
							sendSocketSendRequestPackage("close", "close", 0, 0, 0, 0);
							new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										close_fun();
										stopSelf();
									}
								}, 500);
						} else {
							if (socketId <= 0) {
								close_fun();
								stopSelf();
							} else {
								// Waits 1 second before asking for the next file on the still-open
								// socket.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										sendSocketSendRequestPackage(dir_name, downname, 0, 0, 2, 1);
									}
								}, 1000);

							}
						}
						break;
					// The timeout, open failure, missing SD card and abort cases all broadcast,
					// tear down and stop without trying other tasks.
					case 65536:// 下载超时
						sendBroadcast(new Intent("broadcast_download_http_timeout"));
						close_fun();
						stopSelf();
						break;
					case 131072:// http网络下载打开文件失败
						sendBroadcast(new Intent("broadcast_download_http_openfail"));
						close_fun();
						stopSelf();
						break;
					// Restarts the transfer from the current file_start.
					case 262144:// Http下载重新启动
						stopHttpDownLoad();
						startHttpDownLoad();
						break;
					case 524288:// http设备端无sd卡
						sendBroadcast(new Intent("broadcast_download_http_device_nosd"));
						close_fun();
						stopSelf();
						break;
					case 1048576:// 下载中止
						sendBroadcast(new Intent("broadcast_download_abort"));
						close_fun();
						stopSelf();
						break;
					default:
						break;
				}
			}
		};


	/**
	 * LAN_MODE has no initializer, so it is 0; the three modes are -1, 0 and 1.
	 */
	public static int DEFAULT_MODE = -1;
	public static int LAN_MODE;// 局域网模式
	public static int WAN_MODE = 1;// 广域网模式
	/**
	 * Milliseconds between status polls scheduled by enquireDevice.
	 */
	private static int ENQUIR_DELAY = 2000;
	/**
	 * reconnect_time counts status-0 polls after a drop and stops the service on the tenth;
	 * busy_time counts them before the first start and reports busy on the fifth.
	 */
	private int reconnect_time = 0;
	private int busy_time = 0;

	/**
	 * Device IP used by StartLAN and SocketSendFileThread; the LAN branch overwrites it with the
	 * "ip" from the status reply.
	 */
	private String wifi = "10.130.1.216";
	/**
	 * One callback serves both requests; the tab value, WIFIINFO or DOWNLOAD, selects the branch.
	 * Only the (data, tab) onResponse acts.
	 */
	private OkHttpUtils2.OkCallBack okCallBackLoad = new OkHttpUtils2.OkCallBack() {

			@Override
			public void onResponse(Call call, Response response, Object tab) {

			}

			@Override
			public void onResponse(Object data, Object tab) {
				// A null body leaves the pending timeout armed, so message 65536 eventually ends
				// the service.
				if (data == null) {
					return;
				}
				String json = data.toString();
				LogUtils.e("TAG", tab + "=token onResponse:" + json);
				String tablename = tab.toString();
				// Any real reply cancels the watchdog; each branch below re-arms it when it sends
				// another request.
				msgHandler.removeMessages(65536);
				if (tablename.equals(WIFIINFO)) {

					try {
						JSONObject jo = new JSONObject(json);
						// isonline must parse as an integer; 0 broadcasts offline and stops the
						// service after DELAY_DISMISS.
						int isonline = Integer.parseInt(jo.getString("isonline").toString());
						if (isonline == 0)// 离线
						{
							sendBroadcast(new Intent("broadcast_device_no_online"));
				            handler.removeCallbacks(dismssDialog);
		   	                handler.postDelayed(dismssDialog, DELAY_DISMISS);
							LogUtils.e("------设备不在线------");
						} else {
							// The parse also sets device_dir and device_fileId, which the WAN
							// cases compare with the current task.
							int downstatus = getDeviceDownStatus(jo.getString("downstatus").toString());
							LogUtils.e(TAG, "downstatuc=" + downstatus + ",device_dir=" + device_dir+",device_fileId="+device_fileId);
							if (downstatus == 0) {
								// busy_time goes 0 to 4 over four polls; the fifth status-0 reply,
								// with busy_time at 4, broadcasts busy.
								if (net_mode ==DEFAULT_MODE) {
									 if(!reconnect)
									 {
					                   if(busy_time > 3)
									    {
					                	  sendBroadcast(new Intent("broadcast_device_busy"));
							              handler.removeCallbacks(dismssDialog);
						   	              handler.postDelayed(dismssDialog, DELAY_DISMISS);
					                   } else {
										   busy_time += 1;
										   enquireDevice();
									   }
				                    }else{
			                           // The counter is checked before it is incremented, so
			                           // replies 1 to 9 poll again and the tenth stops the
			                           // service.
			                           if (reconnect_time > 8) {
				                         stopSelf();
			                         } else {
											enquireDevice();
											reconnect_time += 1;
			                         }
			                       }
								} else if (net_mode == WAN_MODE) {
									// In WAN mode a 0 status means keep polling; a pushed file
									// whose id and folder letter match ("云端下载" with "y", "点读课本"
									// with "d") is announced as started.
									enquireDevice();
									// WAN_SEND is true only between download3 and the device's
									// first report on it.
									if (WAN_SEND && downfileId.equals(device_fileId)) { // 如果与当前下载文件id相同
										if (dir_name.equals("云端下载") && device_dir.equals("y")) {
											Intent it = new Intent("broadcast_download_start_success");
											it.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
											sendBroadcast(it);
										} else if (dir_name.equals("点读课本") && device_dir.equals("d")) {
											Intent it = new Intent("broadcast_download_start_success");
											it.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
											sendBroadcast(it);
										}
										// Once the device accepts a request sent with type "a",
										// getNextStatus switches to the later letters.
										if ("a".equals(ls_download_temp)) {
											ls_download = "a";
										}
									}
									WAN_SEND = false;
									WAN_Delay = 0;
								}
							} else {
								// Any non-zero status restarts the reconnect allowance.
								reconnect_time = 0;
								if (net_mode == DEFAULT_MODE) {
									// After a drop, status 3 means the current file is not
									// resumed.
									if(reconnect && downstatus == 3)
									{
											stopSelf();
											return;
									}
									String ssid = jo.getString("ssid").toString();
									jo.getString("pwd").toString();
									String ip = jo.getString("ip").toString();
									jo.getString("port").toString();
									// Quotes are stripped so both SSIDs compare bare; equality
									// selects the LAN path.
									String oldssid = getConnectWifiSsid().replace("\"", "").replace("\"", "");
									LogUtils.e("比较是什么网络" + ssid.equals(oldssid));
									if (ssid.equals(oldssid)) // 局域网状态
									{
										net_mode = LAN_MODE;
										if (!getDownLoadTask()) // 无下载任务
										{
										      stopSelf();
										} else {
											    // The device IP is stored before the server request,
											    // because the success reply leads to StartLAN one
											    // second later.
											    wifi = ip;
												msgHandler.sendEmptyMessageDelayed(65536, 40000);
												HttpUtils2.download2("1", "1", downfileId, downurl, downname, ishongendownload, getApplicationContext(), DOWNLOAD, okCallBackLoad);
										}
									} else {
										// Clearing WAN_SEND first makes WAN_download send at once
										// instead of counting a retry.
										net_mode = WAN_MODE;
										WAN_SEND = false;
										WAN_Delay = 0;
										WAN_download();
									}
								}
								else if (net_mode == WAN_MODE) // 广域网状态
								{

									// Each case reports only when the device's file id equals the
									// current downfileId, and broadcasts only on a folder-letter
									// match; other ids just move on through WAN_download.
									switch (downstatus) {

										// ls_download returns to null only when both the confirmed
										// and the last sent type were "a".
										case 4:// 文件已经存在
											if (downfileId.equals(device_fileId))
											{
												if(dir_name.equals("云端下载") && device_dir.equals("y"))
												{
													Intent it1 = new Intent("broadcast_download_exist");
													it1.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
													sendBroadcast(it1);
												}
												else if(dir_name.equals("点读课本") && device_dir.equals("d"))
												{
													Intent it1 = new Intent("broadcast_download_exist");
													it1.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
													sendBroadcast(it1);
												}
												removeDownUrl();
												if ("a".equals(ls_download) && "a".equals(ls_download_temp))
												{
													ls_download = null;
												}
											}
										  WAN_download();
											break;
										// The device is busy with another task; the current file
										// is reported refused and skipped.
										case 5:// 已有下载任务
											if (downfileId.equals(device_fileId))
											{
												if(dir_name.equals("云端下载") && device_dir.equals("y"))
												{
													Intent it1 = new Intent("broadcast_download_refuse");
													sendBroadcast(it1);
												}
												else if(dir_name.equals("点读课本") && device_dir.equals("d"))
												{
													Intent it1 = new Intent("broadcast_download_refuse");
													sendBroadcast(it1);
												}
												removeDownUrl();
											}
										    WAN_download();
											break;
										// Finished: report, drop the head, and push the next task.
										case 2:// 下载完成

                                            if (downfileId.equals(device_fileId))
											{
												if(dir_name.equals("云端下载") && device_dir.equals("y"))
												{
													Intent it1 = new Intent("broadcast_download_finish");
													it1.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
													sendBroadcast(it1);
												}
												else if(dir_name.equals("点读课本") && device_dir.equals("d"))
												{
													Intent it1 = new Intent("broadcast_download_finish");
													it1.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
													sendBroadcast(it1);
												}
												removeDownUrl();
											}
											WAN_download();
											break;
										// A cancel of the current file stops the service after 200
										// ms without removing it from the queue.
										case 3:// 下载取消
										if (downfileId.equals(device_fileId))
										{
											if(dir_name.equals("云端下载") && device_dir.equals("y"))
											{
												Intent it1 = new Intent("broadcast_download_cancel");
												it1.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
												sendBroadcast(it1);
											}
											else if(dir_name.equals("点读课本") && device_dir.equals("d"))
											{
												Intent it1 = new Intent("broadcast_download_cancel");
												it1.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
												sendBroadcast(it1);
											}
										    handler.removeCallbacks(dismssDialog);
		   	                                handler.postDelayed(dismssDialog, DELAY_DISMISS);
										}else{
										    WAN_download();
											}
										break;
										// Code 23 comes from the letter "x", since 'x' - 'a' is
										// 23.
										case 23:// 没有插入SD卡
										if (downfileId.equals(device_fileId))
										{
											sendBroadcast(new Intent("broadcast_download_http_device_nosd"));
		   	                                handler.removeCallbacks(dismssDialog);
		   	                                handler.postDelayed(dismssDialog, DELAY_DISMISS);
                                        }
										else {
											WAN_download();
											}
										break;
										// Also reached by -1 for a missing status and by any code
										// not listed above.
										default:// 下载失败
											if (downfileId.equals(device_fileId))
											{
												if(dir_name.equals("云端下载") && device_dir.equals("y"))
												{
													Intent it1 = new Intent("broadcast_download_fail");
													it1.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
													sendBroadcast(it1);
												}
												else if(dir_name.equals("点读课本") && device_dir.equals("d"))
												{
													Intent it1 = new Intent("broadcast_download_fail");
													it1.putExtra("name", (downname.replace(".bnl", "").replace(".zce", "")));
													sendBroadcast(it1);
												}
												removeDownUrl();
											}
											WAN_download();
											break;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(tablename.equals(DOWNLOAD))
					{
					// "code" must be "success"; LAN then connects after 1 second, and WAN polls
					// for the push result.
					try {
						JSONObject jo = new JSONObject(json);
						String code = jo.getString("code");
						if (code.equals("success")) {
							if (net_mode == LAN_MODE) {
								handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											StartLAN();
										}
									}, 1000);
							} else if (net_mode == WAN_MODE) {
								enquireDevice();
							}
						} else {
							// Any other code ends the service through the timeout path within 500
							// ms.
							msgHandler.sendEmptyMessageDelayed(65536, 500);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onBefore(Request request, Object id) {
			}

			@Override
			public void onAfter(Object id) {
			}

			@Override
			public void onError(Call call, Response response, Exception e, Object tab) {	
			}
		};

	// 设备端下载状态
	private String device_dir = null;// 设备端下载文件类型
	/**
	 * device_dir is the folder letter and device_fileId is the file id the device reported, or
	 * null when absent.
	 */
	private String device_fileId = null;// 设备端下载文件ID

	/**
	 * Splits a status string into a code character, a folder letter and a file id. For example,
	 * "2y123" returns 2 with device_dir "y" and device_fileId "123", and "1" clears both fields.
	 */
	private int getDeviceDownStatus(String status) {
		if (status == null) {
			return -1;
		}
		String code = status.substring(0, 1);
		if (status.length() >= 2) {
			device_dir = status.substring(1, 2);
		} else {
			device_dir = null;
			device_fileId = null;
		}
		if (status.length() > 2) {
			device_fileId = status.substring(2);
		} else {
			device_fileId = null;
		}
		// "[0-9]*" is tested against one character, so a digit returns its value and a letter is
		// taken as its offset from "a".
		if (Pattern.compile("[0-9]*").matcher(code).matches()) {
			return Integer.parseInt(code);
		} else {
			// For example, "e" gives 4, which is the same as the digit code 4 (exists).
			return code.charAt(0) - "a".charAt(0);
		}
	}

	/**
	 * WAN_Delay counts polls since the last push; ls_download is the confirmed type letter and
	 * ls_download_temp the one last sent.
	 */
	private int WAN_Delay = 0;
	private Boolean WAN_SEND = false;
	/**
	 * Cleared by removeDownUrl whenever a task leaves the queue.
	 */
	private String ls_download = null;
	private String ls_download_temp = null;

	/**
	 * Sends the head task to the server for pushing. While a push is pending, each call adds a
	 * poll; on the tenth call the head is dropped and the next task is sent.
	 */
	private void WAN_download() {
		if (WAN_SEND) {
			WAN_Delay += 1;
			if (WAN_Delay < 10) {
				enquireDevice();
				return;
			} else {
				removeDownUrl();
			}
		}
		if (!getDownLoadTask()) // 无下载任务
		{
			stopSelf();
		} else {
			// The timeout is armed before the request, so a lost reply still ends the service.
			msgHandler.sendEmptyMessageDelayed(65536, 40000);
			ls_download_temp = getNextStatus();
			// Books in "点读课本" pass "1" as the second argument; every other folder passes "0".
			if (dir_name.equals("点读课本"))
			{
				HttpUtils2.download3("0", "1", ls_download_temp, downfileId, downurl, downname, ishongendownload, getApplicationContext(), DOWNLOAD, okCallBackLoad);
			} else {
				HttpUtils2.download3("0", "0", ls_download_temp, downfileId, downurl, downname, ishongendownload, getApplicationContext(), DOWNLOAD, okCallBackLoad);
			}
			WAN_SEND = true;
			WAN_Delay = 0;
		}
	}

	// 获取下一个类型
	private String getNextStatus() {
		// Chooses the type sent with download3. Before "a" is confirmed it sends "a" if more than
		// one task is queued, else "y"; after that it sends "0" or "z" on the same test.
		if (ls_download == null) {
			if (arr_download.size() > 1) {
				return "a";
			} else {
				return "y";
			}
		} else {
			if (arr_download.size() > 1) {
				return "0";
			} else {
				return "z";
			}
		}
	}

	/**
	 * Caches the WifiManager, WifiInfo and SSID in LogUtils statics, so once LogUtils.WifiSsid is
	 * non-empty later calls return it unchanged.
	 */
	private String getConnectWifiSsid() {
		if (LogUtils.wifiManager == null) {
			LogUtils.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
		if (LogUtils.wifiinfo == null) {
			LogUtils.wifiinfo = LogUtils.wifiManager.getConnectionInfo();
		}
		String wifi = null;
		// WifiInfo.getSSID wraps UTF-8 names in quotes; for example, "\"Home\"" becomes Home.
		if (TextUtils.isEmpty(LogUtils.WifiSsid)) {

			if (LogUtils.wifiinfo != null) {
				wifi = LogUtils.wifiinfo.getSSID();// 当前连接的wifi名
			}
			if (wifi.indexOf("\"") == 0) {
				wifi = wifi.substring(1, wifi.length());
			}
			if (wifi.lastIndexOf("\"") == wifi.length() - 1) {
				wifi = wifi.substring(0, wifi.length() - 1);
			}
			LogUtils.WifiSsid = wifi;
		} else {
			wifi = LogUtils.WifiSsid;
		}

		return wifi;
	}

	/**
	 * The device model is sent in every request package; leftover files from an earlier run are
	 * removed before any task starts.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		model = android.os.Build.MODEL;
		resource = this.getApplicationContext().getResources();
		// Done before any download so the socket transfer starts from an empty directory.
		delDirectory();
	}

	// 删除目录
	private void delDirectory() {
		// Does nothing when SocketUntil.DOWNLOADDIRECTORY is absent; otherwise
		// SocketClient.deleteFile removes it.
		File file = new File(SocketUntil.DOWNLOADDIRECTORY);
		if (!file.exists()) {
			return;
		}
		if (file != null && file.exists()) {
			SocketClient.deleteFile(file);
		}
	}

	private File downfile;
	/**
	 * Preferences file and key; onDestroy removes the stored array under this key.
	 */
	public static String PREFDOWNURL = "pref_down_url";
	public static String PREFJSONARRAY = "pref_jsonarray_data";

	/**
	 * Every start with a "data" extra appends to the queue. Only the first start schedules a
	 * status poll after 1 second, and later ones wait their turn.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			stopSelf();
			return;
		} else {
			String downurl = intent.getStringExtra("data");
			// Each start overwrites the flag, defaulting to true, so it applies to whichever task
			// runs next.
			ishongendownload = intent.getBooleanExtra("hongen", true);
			if (downurl == null) {
				stopSelf();
				return;
			} else {
				addDownUrl(downurl);
				// Because first_start is never reset, a start after a failure adds tasks without
				// triggering a new poll unless the service was recreated.
				if (!first_start) {
					handler.postDelayed(getDeviceInfo, 1000);
				}
				first_start = true;
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Tears down sockets and threads and drops pending polls so no callback runs after
	 * destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		close_fun();
		// commit writes synchronously, so the array is gone before the process can die.
		SharedPreferences.Editor editor = getSharedPreferences(PREFDOWNURL, 0).edit();
		editor.remove(PREFJSONARRAY);
		editor.commit();
		handler.removeCallbacks(getDeviceInfo);
		handler.removeCallbacks(dismssDialog);
		LogUtils.e(TAG, "onDestroy");
	}

	/**
	 * Removing before posting keeps at most one poll pending, ENQUIR_DELAY later.
	 */
	private void enquireDevice() {
		handler.removeCallbacks(getDeviceInfo);
		handler.postDelayed(getDeviceInfo, ENQUIR_DELAY);
	}

	/**
	 * Milliseconds before dismssDialog stops the service, giving the broadcast that precedes it a
	 * head start.
	 */
	private int DELAY_DISMISS = 200;// 延时关闭服务
	private Runnable dismssDialog = new Runnable() {

			@Override
			public void run() {
				stopSelf();
			}
		};

	/**
	 * Queue of task JSON strings; index 0 is the current task and removeDownUrl pops it.
	 */
	private ArrayList<String> arr_download = new ArrayList<String>();

	/**
	 * Only the first onStart schedules getDeviceInfo.
	 */
	private Boolean first_start = false;

	/**
	 * Reads the stored "pincode", which may be null, arms the 40-second timeout, and asks the
	 * server for the device's status under the WIFIINFO tab.
	 */
	private Runnable getDeviceInfo = new Runnable() {
			@Override
			public void run() {
				// 获取设备WIFI信息
				String id = SpUtils.getString(DownLoadService.this,"pincode", null);
				LogUtils.e(TAG, "PINCODE_ID="+id);
				msgHandler.removeMessages(65536);
				// Re-armed on each poll, so only a missing reply ends the service.
				msgHandler.sendEmptyMessageDelayed(65536, 40000);
				HttpUtils2.getDeviceWifiInfo(getApplicationContext(), WIFIINFO, id, okCallBackLoad);
			}
		};

	/**
	 * Loads the queue head into the task fields. It returns false for an empty queue or a missing
	 * key, leaving that entry queued.
	 */
	private Boolean getDownLoadTask() {
		String jsonObject = getDownLoadInfo();
		if (jsonObject == null) {// 无下载任务
			LogUtils.e(TAG, "无下载任务");
			return false;
		} else {
			try {
				JSONObject jo = new JSONObject(jsonObject);

				dir_name = jo.getString(DownLoadService.DOWNDIR);
				downname = jo.getString(DownLoadService.DOWNNAME);
				// Drops any character in this class, then trims and replaces an ASCII apostrophe
				// with ’; for example, "Unit1-Story?.bnl" becomes "Unit1-Story.bnl".
				String reg = "[~!@#$%^&*+?/=||:><]";
				Pattern p = Pattern.compile(reg);
				Matcher m = p.matcher(downname);
				downname = m.replaceAll("").trim();
				downname = downname.toString();
				downname = downname.replace("'", "’");
				LogUtils.e(dir_name + "下载=" + downname);
				// Outside "点读课本" everything up to the first '-' is cut; for example,
				// "Unit1-Story.bnl" becomes "Story.bnl".
				if (!"点读课本".equals(dir_name)) {
					if (downname.contains("-")) {
						downname = downname.substring(downname.indexOf("-") + 1);
					}
				}
				downurl = jo.getString(DownLoadService.DOWNURL);
				downfileId = jo.getString(DownLoadService.DOWNID);
			} catch (JSONException e) {
				LogUtils.e(TAG, "解析下载任务出错");
				return false;
			}
			return true;
		}
	}

	/**
	 * Stops every worker, closes the socket and clears the temp folder, task fields, mode, socket
	 * id and timeout. The queue is kept, so a reconnect can reload the same head.
	 */
	private void close_fun() {
		clearSocketSendRequestPackage();
		clearSocketConnectThread();
		clearSocketRead();
		clearSocketSendFile();
		if (socketId > 0) {
			closeSocket(socketId);
		}
		stopHttpDownLoad();
		delDirectory();
		dir_name = null;
		downname = null;
		downurl = null;
		downfileId = null;
		net_mode = DEFAULT_MODE;
		socketId = -1;
		msgHandler.removeMessages(65536);
	}

	/**
	 * Despite its name, downurl must be a JSON array string of task objects, which addDownUrl
	 * parses.
	 */
	public static void startDownLoadService(Context context, String downurl,boolean hongen) {
		Intent intent = new Intent(context, DownLoadService.class);
		intent.putExtra("data", downurl);
		intent.putExtra("hongen", hongen);
		context.startService(intent);
	}

	/**
	 * Appends each array entry whose down_url is not already queued. For example, with A queued,
	 * [A, B] adds only B; a JSON error stops at that entry and keeps the ones before it.
	 */
	private void addDownUrl(String jsonObject) {
		try {
			int len = 0;
			for (JSONArray jsonArray = new JSONArray(jsonObject); len < jsonArray.length(); len++) {
				int j_len = 0;
				while (j_len < arr_download.size()) {
					String down_temp = ((JSONObject) jsonArray.get(len)).getString(DownLoadService.DOWNURL);
					String down_list = new JSONObject(arr_download.get(j_len)).getString(DownLoadService.DOWNURL);
					if (down_temp.equals(down_list)) {
						break;
					}
					j_len++;
				}
				// j_len reaches the size only when no queued entry matched.
				if (j_len >= arr_download.size()) {
					arr_download.add(jsonArray.get(len).toString());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pops the current task and resets the WAN retry state so the next task starts with a fresh
	 * count.
	 */
	private void removeDownUrl() {
		WAN_SEND = false;
		WAN_Delay = 0;
		if (arr_download.size() > 0) {
			arr_download.remove(0);
		}
		dir_name = null;
		downname = null;
		downurl = null;
		downfileId = null;
	}

	/**
	 * Returns the head without removing it; null means no task.
	 */
	private String getDownLoadInfo() {
		if (arr_download.size() <= 0) {
			return null;
		}
		return arr_download.get(0);
	}

	// 释放HttpDownLoad类
	private void stopHttpDownLoad() {
		// No-op when no transfer exists, so callers may call it freely before starting.
		if (httpDownLoad == null) {
			return;
		}
		// Sets the flag before interrupt() so the thread sees the stop even if it is not blocked.
		httpDownLoad.setiInterrupt(true);
		httpDownLoad.interrupt();
		httpDownLoad = null;
	}

	/**
	 * 开启HttpDownLoad类下载功能
	 */
	private void startHttpDownLoad() {
		// Any previous transfer is stopped first so only one writes the file; a missing URL ends
		// the service.
		stopHttpDownLoad();
		if (downurl == null) {
			close_fun();
			stopSelf();
			return;
		}
		String filename = downname;

		LogUtils.e(TAG, "filename=" + filename);

		httpDownLoad = new HttpDownLoad(getApplicationContext(), msgHandler,
				downurl, downname, file_start);

	   try {
			// Blocks the calling main thread for 100 ms before starting the transfer.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		httpDownLoad.start();
	}

	/**
	 * 结束socketConnectThread
	 */
	private void clearSocketConnectThread() {
		// Only sets the thread's flag and does not join it; a late result can still arrive as
		// message 4 or 8.
		if (mSocketConnectThread == null) {
			return;
		}
		mSocketConnectThread.setInterrupt(true);
		mSocketConnectThread = null;
	}

	/**
	 * Errors from the native close are printed and ignored.
	 */
	private void closeSocket(final int socketId) {
		if (socketId <= 0) {
			return;
		}
		try {
			SocketClient.nativeCloseSocket(socketId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置socketSendRequestPackage
	 */
	private void sendSocketSendRequestPackage(String dirName, String fileName,
											  long fileStartPosition, int size, int type, int ip) {
		// Only one request thread exists at a time; the previous one is flagged before being
		// replaced.
		if (mSocketSendRequestPackage != null) {
			mSocketSendRequestPackage.setInterrupt(true);
			mSocketSendRequestPackage = null;
		}
		LogUtils.e(TAG, "RequestPackage=" + 1 + "+filename=" + fileName
			+ ",dirname=" + dirName + ",size=" + fileStartPosition);
		// If encoding fails, an empty packet is still handed to the sender thread.
		byte[] btData = new byte[0];
		try {

			btData = SocketDataPackage.RequestPackage(
				2054513408, model, dirName, fileName,
				fileStartPosition, size, type, ip);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mSocketSendRequestPackage = new SocketClient.SocketSendRequestPackage(
			getApplicationContext(), msgHandler, socketId, btData);
		mSocketSendRequestPackage.start();

		// Each request restarts the 40-second timeout.
		msgHandler.removeMessages(65536);
		msgHandler.sendEmptyMessageDelayed(65536, 40000);

	}

	/**
	 * 结束socketSendRequestPackage
	 */
	private void clearSocketSendRequestPackage() {
		if (mSocketSendRequestPackage != null) {
			mSocketSendRequestPackage.setInterrupt(true);
			mSocketSendRequestPackage = null;
		}
	}

	/**
	 * 新建mSocketReadThread，开启读取功能
	 */
	private void SocketRead() {

		// Any old reader is stopped first; without a valid socket no reader starts.
		clearSocketRead();
		if (socketId <= 0) {
			return;
		}
		mSocketReadThread = new SocketClient.SocketReadThread(
			getApplicationContext(), msgHandler, socketId);
		mSocketReadThread.start();
	}

	/**
	 * 结束mSocketReadThread
	 */
	private void clearSocketRead() {
		// The reference is dropped even when it was already null.
		if (mSocketReadThread != null) {
			mSocketReadThread.setInterrupt(true);
		}
		mSocketReadThread = null;
	}

	/**
	 * 结束SocketSendFileThread
	 */
	private void clearSocketSendFile() {
		// Flags the sender and drops the reference; the thread is not waited for.
		if (socketSendFileThread != null) {
			socketSendFileThread.setInterrupt(true);
		}
		socketSendFileThread = null;
	}

	/**
	 * 开始Socket连接
	 */
	private void StartLAN() {
		// Skips when a socket exists and creates at most one connect thread, which reports through
		// message 4 or 8.
		if (socketId >= 0) {
			return;
		}
		if (mSocketConnectThread == null) {
			mSocketConnectThread = new SocketClient.SocketConnectThread(
				getApplicationContext(), msgHandler, wifi);
			mSocketConnectThread.start();
		}
	}

}
