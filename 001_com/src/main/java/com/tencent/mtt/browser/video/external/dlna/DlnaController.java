/*
 * Drives casting a video to a DLNA renderer as a state machine whose every step runs on the main
 * looper. switchDevice resets the per-device fields and posts message 40. For a local path,
 * message 40 prepares a connection first, and the answer arrives as message 11; for anything else
 * it sets the URI directly. Later device events (1, 2, 5, 9, 4, 21, 12) move state toward 4,
 * playing, and send the next request to upnp. A pending seek waits until a positive duration is
 * known, which message 22 polls for. Failures toast, schedule releaseDlnaDelayed on the
 * H5VideoDlnaController and send a stat event, and a connectivity broadcast tears everything down.
 */
package com.tencent.mtt.browser.video.external.dlna;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.video.browser.export.media.IJDlnaUpnp;
import com.tencent.xiafan.R;

import java.io.File;
import java.util.HashMap;

public class DlnaController implements AppBroadcastObserver {

	H5VideoDlnaController controller;
	
	/**
	 * Static, so shared by every instance: the number of media-info polls left. It is set to 10
	 * when playUri is sent and lowered by each message 22; zero stops polling and lets message 9
	 * give up on a pending seek.
	 */
	static int refreshCount = 0;
	/**
	 * Static AV transport id taken from a successful prepare-connection reply; resetDevice sets it
	 * back to 0.
	 */
	static int avtId = 0;
	public Handler handler = null;
	// 1: device gone, 2: device selected, 3: uri set, 4: playing, 6: stopped
    int state = 2;
	IJDlnaUpnp upnp = null;
	/**
	 * -1 means no device is selected; a bye-bye for this device puts it back to -1.
	 */
	int deviceNum = -1;
	/**
	 * In milliseconds, converted from the seconds carried in message 9.
	 */
	long duration = 0;
	String dlnaHeader = null;
	String deviceName = null;
	/**
	 * 1 marks a seek that is waiting for a known duration; it goes back to 0 once the seek is sent
	 * or abandoned.
	 */
	int canSeek = 0;
	String videoUrl = null;
	/**
	 * In seconds, or -1 when no seek is pending; a successful seek result resets it.
	 */
	int seekTime = -1;

	/**
	 * Called from the constructor, so the handler exists before switchDevice posts to it. The
	 * handler runs on the main looper, so all state fields are only touched from that one thread.
	 */
	protected void initHandler() {
		duration = 0;
        AppBroadcastReceiver.getInstance().addBroadcastObserver(this);

		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				if (controller != null) {
                    LogUtils.d("DlnaControllerView", "handleMessage what:" + msg.what);
					switch (msg.what) {
					case 1: // ON_DEVICE_SETURI
						// arg1 0 means success throughout this switch.
						if (msg.arg1 == 0) {
							state = 3;
							// Allows up to ten one-second media-info polls while a seek waits for
							// the duration.
							refreshCount = 10;
                            upnp.playUri(deviceNum);
                            LogUtils.d("DlnaControllerView", "ON_DEVICE_SETURI ok ,do send playUri request ");
						} else {
							MttToaster.show(ResourceUtils.getString(R.string.dlna_set_uri_failed), 3000);
							controller.releaseDlnaDelayed(300000L);
							onErrorReport(1004);
						}
						break;
					case 2: // ON_DEVICE_PLAY
						// Cancels any stop retry that case 4 queued.
						handler.removeMessages(4);
						// Play events are ignored before a URI is set, or when already playing.
						if (state < 3 || state == 4) {
							return;
						}
                        LogUtils.d("DlnaControllerView","ON_DEVICE_PLAY,msg.arg1= " + msg.arg1 + ",msg.arg2 =  "+ msg.arg2);
						if (msg.arg1 == 0) {
							state = 4;
							MttToaster.show(ResourceUtils.getString(R.string.dlna_playing_prefix) + deviceName + ResourceUtils.getString(R.string.dlna_playing_suffix),3000);
                            LogUtils.d("DlnaControllerView", "ON_DEVICE_PLAY ok ,mDuration:" + duration);
							if (seekTime > 0) {
								// Duration still unknown: mark the seek as pending and start
								// polling after 3 s for a remote URL or 5 s for a local file.
								if (duration <= 0) {
									canSeek = 1;
									if (controller.isLiveStreaming() == false) {
                                        LogUtils.d("DlnaControllerView","ON_DEVICE_PLAY begin to refresh mediadur,for mSeekTime");
										upnp.getPositionInfo(deviceNum);
										if (FileUtils.isLocalFile(videoUrl) == false) {
											handler.sendEmptyMessageDelayed(22,3000);
										}else {
											handler.sendEmptyMessageDelayed(22,5000);
										}
										
									}
								} else {
                                    LogUtils.d("DlnaControllerView", "ON_DEVICE_PLAY ok ,mSeekTime>0,seekUri: "+ seekTime);
									upnp.seekUri(deviceNum, seekTime);
								}
							} else {
								// No seek is pending, so any polling stops.
								refreshCount = 0;
								if (FileUtils.isLocalFile(videoUrl) == false) {
									controller.releaseDlnaDelayed(300000L);
								}
							}
						} else {
							MttToaster.show(ResourceUtils.getString(R.string.dlna_play_failed), 3000);
							controller.releaseDlnaDelayed(300000L);
							onErrorReport(1005);
						}
						break;
					case 11: // ON_DEVICE_PREPAREFORCONNECTION
						if (msg.arg1 == 0) {
							// arg2 carries the transport id used in setUri.
							avtId = msg.arg2;
                            LogUtils.d("DlnaControllerView","ON_DEVICE_PREPAREFORCONNECTION mCurVideoUrl = " + videoUrl + ",mDeviceNum = "+ deviceNum + ",mavtid = " + avtId);
							upnp.setUri(videoUrl, dlnaHeader, deviceNum,avtId, 1);
							// For a path that is not an existing file, File returns length 0,
							// lastModified 0 and canRead false.
							File local_file = new File(videoUrl);
							long local_file_length = local_file.length();
							long local_last_modified = local_file
									.lastModified();
							boolean local_is_directory = local_file
									.isDirectory();
							boolean local_is_readable = local_file
									.canRead();
							upnp.setLocalFileParam(local_file_length, local_last_modified, local_is_directory, local_is_readable);
                            LogUtils.d("DlnaControllerView","SUCESS PRE CONN  local_file_length =" + local_file_length+ ", local_last_modified =" + local_last_modified+ ", local_is_directory =" + local_is_directory+ ", local_is_readable =" + local_is_readable);
							
                            LogUtils.d("DlnaControllerView","ON_DEVICE_PREPAREFORCONNECTION ok ,do send setUri request mavtid = " + avtId );
						} else {
                            LogUtils.d("DlnaControllerView","ON_DEVICE_PREPAREFORCONNECTION msg.arg1 = " + msg.arg1);
							// 1002 is logged as an unsupported protocol and ends the cast; any
							// other failure still sets the URI, with transport id 0.
							if (msg.arg1 == 1002) {
								MttToaster.show(ResourceUtils.getString(R.string.dlna_play_failed), 3000);
								controller.releaseDlnaDelayed(300000L);
                                LogUtils.d("DlnaControllerView", "protocol not support");
								onErrorReport(1002);
							} else {
								upnp.setUri(videoUrl, dlnaHeader, deviceNum,0, 1);		
								File local_file = new File(videoUrl);
								long local_file_length = local_file.length();
								long local_last_modified = local_file
										.lastModified();
								boolean local_is_directory = local_file
										.isDirectory();
								boolean local_is_readable = local_file
										.canRead();
								upnp.setLocalFileParam(local_file_length, local_last_modified, local_is_directory, local_is_readable);
	                            LogUtils.d("DlnaControllerView","NOT PRE CONN  local_file_length =" + local_file_length+ ", local_last_modified =" + local_last_modified+ ", local_is_directory =" + local_is_directory+ ", local_is_readable =" + local_is_readable);
							}
						}
                        LogUtils.d("DlnaControllerView","ON_DEVICE_PREPAREFORCONNECTION end ");
						break;
					case 4: // ON_DEVICE_STOP
						if (state < 3 || state == 6) {
							return;
						}
                        LogUtils.d("DlnaControllerView","ON_DEVICE_STOP,msg.arg1 = " + msg.arg1 + ",msg.arg2 =  "+ msg.arg2 + ",mState = " + state);
						// arg2 103 requeues a stop check, after 30 s if only the URI is set and
						// after 3 s otherwise. The requeued empty message carries arg1 0 and arg2
						// 0, so unless a play event removes it first, it is treated as a
						// successful stop.
						if (msg.arg1 == 0 && msg.arg2 == 103) {
							if (state == 3) {
								handler.sendEmptyMessageDelayed(4,30000);
							}else {
								handler.sendEmptyMessageDelayed(4,3000);
							}
							return;
						}

						if (msg.arg1 == 0) {
							state = 6;
							MttToaster.show(ResourceUtils.getString(R.string.dlna_stopped), 3000);
							if (FileUtils.isLocalFile(videoUrl) == false) {
								controller.releaseDlnaDelayed(300000L);
							}
						}
						break;
					case 5: // ON_DEVICE_SEEK
                        LogUtils.d("DlnaControllerView","ON_DEVICE_SEEK,mState:=" + state);
						// Seek results only count between URI set and stopped.
						if (state >= 3 
								&& state != 6) {
                            LogUtils.d("DlnaControllerView","ON_DEVICE_SEEK:" + msg.arg1 + ", " + msg.arg2);
							if (msg.arg1 == 0) {
								seekTime = -1;
							}
							if (FileUtils.isLocalFile(videoUrl) == false) {
								controller.releaseDlnaDelayed(300000L);
							} 
						}
						break;
					case 9: // ON_DEVICE_GETMEDIAINFO
						//update duration
						if (state >= 3) {
                            LogUtils.d("DlnaControllerView","ON_DEVICE_GETMEDIAINFO:" + msg.arg1 + ", " + msg.arg2);
							if (msg.arg1 == 0) {
								// arg2 1003 is logged as a current-URI error and leaves duration
								// unchanged.
								if (msg.arg2 == 1003) {
                                    LogUtils.d("DlnaControllerView","ERROR_DEVICE_GETMEDIAINFO_CURURI meet");
									break;
								}
								// For example, arg2 125 gives 125000 ms.
								duration = msg.arg2 * 1000L;
                                // A positive duration lets the pending seek run; with no duration
                                // after all polls are spent, the seek is dropped.
                                if (duration>0 && canSeek == 1 && seekTime > 0) {
                                    LogUtils.d("DlnaControllerView","ON_DEVICE_GETMEDIAINFO  ,mCanSeek == 1,mSeekTime>0,seekUri: "+ seekTime);
                                    upnp.seekUri(deviceNum,seekTime);
									canSeek = 0;
								}else if (canSeek == 1 && refreshCount == 0) {
                                    LogUtils.d("DlnaControllerView","ON_DEVICE_GETMEDIAINFO  ,mCanSeek == 1 && mRefreshMediaDurCount == 0,not seek,mSeekTime = " + seekTime);
									if (FileUtils.isLocalFile(videoUrl) == false) {
										controller.releaseDlnaDelayed(300000L);
									}
									canSeek = 0;
								}
							}else {
								if (canSeek == 1 && refreshCount == 0) {
									if (FileUtils.isLocalFile(videoUrl) == false) {
										controller.releaseDlnaDelayed(300000L);
									}
									canSeek = 0;
								}
                                LogUtils.d("DlnaControllerView", "ON_DEVICE_GETMEDIAINFO error: msg.arg1 ="+ msg.arg1);
							}
						}
						break;			
					case 22: // ON_REFRESH_MEDIADUR
                        LogUtils.d("DlnaControllerView", "ON_REFRESH_MEDIADUR");
						// Each poll asks for media info and requeues itself one second later until
						// the count reaches 0, so refreshCount 10 gives ten requests.
						if (refreshCount > 0) {
							upnp.getMediaInfo(deviceNum);
							handler.sendEmptyMessageDelayed(22, 1000);
							refreshCount--;
						}
						break;
					case 21: // ON_DEVICE_BYEBYE
						if (msg.arg1 == 0){
							int byeDevNum = msg.arg2;
                            LogUtils.d("DlnaControllerView", "ON_DEVICE_BYEBYE ,byeDevNum =  " + byeDevNum + ", devNum =  " + deviceNum);
							// Only the currently controlled device matters. Its list index is
							// deviceNum - 1, and the size check keeps that index below the list
							// size.
							if (deviceNum == byeDevNum) {
								if (controller.getDeviceList().size() >= deviceNum) {
								    controller.removeDevice(deviceNum-1);
								}
								
                                LogUtils.d("DlnaControllerView", "ON_DEVICE_BYEBYE byebye current control dev num,devNum = " + deviceNum );
								deviceNum = -1;
								state = 1;
								
								MttToaster.show(ResourceUtils.getString(R.string.dlna_device_disconnected), 3000);
								controller.releaseDlnaDelayed(300000L);
							}
						}
						break;
					case 40: // MSG_DLNA_SETURI
						// obj is the boxed device index set by switchDevice.
						int devnum = (Integer) msg.obj;
						String uri = videoUrl;
						if (TextUtils.isEmpty(uri) == false  && upnp != null) {
							// A leading '/' marks a local path, which needs a prepared connection
							// whose reply comes back as message 11. A URL gets setUri at once,
							// with 0 as the last argument instead of the 1 used after preparation.
							if (uri.charAt(0) == '/') {
								upnp.pepareConnectRender(devnum,uri);
                                LogUtils.d("DlnaControllerView", "MSG_DLNA_SETURI uri is local ");
							}else {
								upnp.setUri(uri,dlnaHeader, devnum,0,0);
                                LogUtils.d("DlnaControllerView", "MSG_DLNA_SETURI uri is url");
							}
						}	
						break;
					case 12: // ON_DEVICE_CONNECTIONCOMPLETE
						if (msg.arg1 == 0) {
                            LogUtils.d("DlnaControllerView", "ON_DEVICE_CONNECTIONCOMPLETE SUCESS ");
						}else {
							// A failed connection only stops the renderer if playback had started.
							if (state >= 4) {
								upnp.stopUri(deviceNum);
                                LogUtils.d("DlnaControllerView", "ON_DEVICE_CONNECTIONCOMPLETE stop uri,mDeviceNum = " + deviceNum );
							}
							
						}
						break;
					case 30: // ON_DESTORY_DLNA_SERV
                        LogUtils.d("DlnaControllerView", "ON_DESTORY_DLNA_SERV");
						controller.releaseDlnaDelayed(300000L);
						break;
					default:
						break;
					}
				}
			}
		};
	}

	public DlnaController(H5VideoDlnaController controller, IJDlnaUpnp upnp) {
		this.upnp = upnp;
		this.controller = controller;
		initHandler();
	}
	
	@Override
	public void onBroadcastReceiver(Intent intent) {
		LogUtils.d("DlnaControllerView", "onBroadcastReceiver begin");
		// Only connectivity changes are handled; any other intent or a null intent is ignored.
		if (intent == null || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) == false) {
			return;
		}
		LogUtils.d("DlnaControllerView", "onBroadcastReceiver CONNECTIVITY_ACTION");
		if (controller != null) {
			if (controller.isDeviceViewShowing()) {
				MttToaster.show(ResourceUtils.getString(R.string.dlna_network_changed), 3000);
			}
			LogUtils.d("DlnaControllerView", "onBroadcastReceiver destroy  dlna controller begin");
			// On any network change the controller is destroyed and released after 1 ms, rather
			// than the usual 300000 ms.
			controller.destory();
			controller.releaseDlnaDelayed(1L);
			LogUtils.d("DlnaControllerView", "onBroadcastReceiver destroy dlna controller end ");
		}
	}
	
	/**
	 * Puts the per-device fields back to device selected. seekTime is not touched here, because
	 * switchDevice sets it after this call.
	 */
	public void resetDevice(int deviceNum, String deviceName, String dlnaHeader, String videoUrl) {
		LogUtils.d("DlnaControllerView", "resetDeviceVar deviceNum: "+ deviceNum + ",device:" + deviceName);
		LogUtils.d("DlnaControllerView", "resetDeviceVar videoUrl: "+ videoUrl);
		
		
		this.deviceNum = deviceNum;
		this.deviceName = deviceName;
		this.dlnaHeader = dlnaHeader;
		this.videoUrl = videoUrl;
		duration = 0;
        state = 2;
		canSeek = 0;
		avtId = 0;
	}
	
	/**
	 * True only while playing and while videoUrl is a local file.
	 */
	public boolean isPlayingLocalFile() {
		if (state == 4
				&& FileUtils.isLocalFile(videoUrl) == true) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Drops every queued message, including the poll loop and stop retries, and nulls the handler.
	 * switchDevice uses the handler, so it must not be called after this.
	 */
	public void destroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);
	}
	
	public void switchDevice(int index, String name, String header,
			String url, boolean hasSeek, int seekTime) {
		// Re-selecting the device that is already playing stops the current playback first.
		if (deviceNum == index) {
			if (state == 4){
				upnp.stopUri(index);
			}
		}
		resetDevice(index, name, header, url);
		
		// The URI work is posted to run on the main looper, where message 40 reads the videoUrl
		// just stored by resetDevice.
		Message msg = handler.obtainMessage(40);
		msg.obj = index;
		handler.sendMessage(msg);
		
		if (hasSeek) {
			// Converts milliseconds to seconds, for example 90500 becomes 90. If hasSeek is false,
			// any earlier seekTime stays.
			this.seekTime = seekTime/1000;
		}
	}

	/**
	 * Sends nothing without a URL; otherwise it sends a beacon event carrying the code, URL,
	 * device name and current state.
	 */
	public void onErrorReport(int errorCode) {
        LogUtils.d("DlnaControllerView", "*******dlna onErrorReport*******");
		if (TextUtils.isEmpty(videoUrl)) {
            LogUtils.d("DlnaControllerView", "mVideoUrl:" + videoUrl);
			return;
		}

        LogUtils.d("DlnaControllerView", "errorCode:" + errorCode);
        LogUtils.d("DlnaControllerView", "mVideoUrl:" + videoUrl);
        LogUtils.d("DlnaControllerView", "mDeviceName:" + deviceName);
        LogUtils.d("DlnaControllerView", "mState:" + state);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dlCode", String.valueOf(errorCode));
		map.put("dlUrl", videoUrl);
		map.put("dlDevN", deviceName);
		map.put("dlSta", String.valueOf(state));
		StatManager.getInstance().statBeaconEventDefault("MTT_DLNA_FAILED", map);

        LogUtils.d("DlnaControllerView", "*******dlna onErrorReport finish*******");
	}
}
