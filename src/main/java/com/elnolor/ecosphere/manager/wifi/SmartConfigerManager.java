/*
 * Drives Wi-Fi provisioning of a device and watches the local network for that device to appear.
 * startSmartConfig stops any earlier run and derives a verify key from the network credentials.
 * For the OTHER type it also starts a SmartConfiger sender. It then launches a SearchTask thread
 * that polls the DeviceScanner for local devices every three seconds. The scanner callback
 * compares each found device's key with the stored one: the first match reports success, stops the
 * run and registers the device remotely, and if nothing matches within five minutes the thread
 * reports failure. verifyKeyStr, hasAddLAN, smartConfigListener and searchSwitcher are shared
 * between callers, scanner callbacks and the search thread.
 */
package com.elnolor.ecosphere.manager.wifi;

import android.content.Context;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.manager.device.DeviceScanner;
import com.elnolor.ecosphere.manager.device.info.DeviceBrief;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.smartconfiger.SmartConfigData;
import com.elnolor.ecosphere.smartconfiger.SmartConfiger;
import com.elnolor.ecosphere.util.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class SmartConfigerManager {

	private final String LOG_TAG = "hjy-SmartConfigerManager";
	private SmartConfiger smartConfiger;
	private Context context;
	private long startTime;
	/**
	 * Values for the type argument of startSmartConfig: ANBOT takes the key from the password's
	 * last byte, and OTHER sends SSID and password through a SmartConfiger.
	 */
	public static final int TYPE_SMART_CONFIG_ANBOT 		= 0;
	public static final int TYPE_SMART_CONFIG_OTHER 		= 1;
	
	/**
	 * Set once the first matching device is reported, so later matches in the same run are
	 * ignored; each start resets it.
	 */
	private boolean hasAddLAN;
	private boolean isTimeout 								= false;

	public static final String SMART_CONFIG_IP      = "224.0.0.7";
	public static final int SMART_CONFIG_PORT       = 3323;

	public interface SmartConfigManagerListener {
		void onNetworkConfigSuccess(DeviceInfo deviceInfo);

		void onNetworkConfigFailed();

		/** 添加远程失败 */
		void onAddOrRemoveRemoteFailed();

		/** 添加远程成功 */
		void onAddOrRemoveRemoteSuccess();

		/** 该设备已经添加 */
		void onDevicehasExist();
		
	}

	public DeviceScanner getDeviceScanner() {
		return deviceScanner;
	}

	public void setDeviceScanner(DeviceScanner deviceScanner) {
		this.deviceScanner = deviceScanner;
	}

	private SmartConfigManagerListener smartConfigListener;
	private DeviceScanner deviceScanner;
	/**
	 * Volatile because callers clear it to end the search loop while that thread reads it on every
	 * pass; the thread also clears it on timeout or interrupt.
	 */
	private volatile boolean searchSwitcher   = false;
	private Thread searchThread;
	/**
	 * Key the current run expects a found device to report; startSmartConfig sets it and
	 * onLocalGetDeviceInfo compares against it.
	 */
	private String verifyKeyStr;
	private final long MINUTE                 = 60 * 1000L;
	/**
	 * Pause in milliseconds between local scans, so a five-minute run makes at most about 100
	 * scans (300000 / 3000).
	 */
	private final int GET_DEVICEINFO_DELAY    = 3000;

	/**
	 * The scanner is built once, with a callback that forwards to whichever listener is registered
	 * when each callback fires, so a listener registered later still receives results.
	 */
	public SmartConfigerManager(Context context, AccountInfo accountInfo) {
		this.context = context;
		deviceScanner = new DeviceScanner(context, accountInfo,
				new DeviceScanner.DeviceScanListener() {

					// 获取远程添加列表回调
					@Override
					public void onReceiveRemoteDeviceList(
							ArrayList<PrivateData> deviceList) {
						LogUtil.i(LOG_TAG, "deviceList size="+deviceList.size());
					}

					@Override
					public void onReceiveRemoteDeviceOnline(
							DeviceBrief deviceBrief) {
						LogUtil.i(LOG_TAG, "********" + deviceBrief.getJid()
								+ "  is  online");

					}

					@Override
					public void onAddOrRemoveRemoteSuccess() {
						LogUtil.i(LOG_TAG,
								"******** onAddRemoteSuccess");
						if (smartConfigListener != null) {
							smartConfigListener.onAddOrRemoveRemoteSuccess();
						}
					}

					@Override
					public void onAddOrRemoveRemoteFailed() {
						LogUtil.w(LOG_TAG,
								"^^^^^ onAddRemoteFailed");
						if (smartConfigListener != null) {
							smartConfigListener.onAddOrRemoveRemoteFailed();
						}
					}

					/**
					 * 本地发现设备时校验配网密钥，匹配则通知配网成功并添加远程
					 */
					@Override
					public void onLocalGetDeviceInfo(DeviceInfo deviceInfo) {
						if (deviceInfo != null) {
							String deviceVerifyKey = deviceInfo.getVerifyKey();
							LogUtil.i(LOG_TAG,"onLocalGetDeviceInfo wdValue = "+deviceVerifyKey);
							if (deviceVerifyKey != null) {
								// Before any start verifyKeyStr is null, and equals(null) is
								// false, so no device is reported before the first run.
								if (deviceVerifyKey.equals(verifyKeyStr)) {
									if (smartConfigListener != null) {
										// Only the first match per run goes on; the success
										// callback runs before the flag is set, then the run is
										// stopped and the device is added remotely.
										if (!hasAddLAN) {
											smartConfigListener.onNetworkConfigSuccess(deviceInfo);
											hasAddLAN = true;
											LogUtil.i(LOG_TAG,"........onNetworkConfigSuccess!");
											stopSmartConfig();
											addToRemote(deviceInfo);
											
										}
									}else{
										LogUtil.w(LOG_TAG,"^^^^^^^null smartConfigListener");
									}
								}							
							} else {
								LogUtil.i(LOG_TAG, deviceInfo.getJid()+ " has no wdValue");
							}
						} else {
							LogUtil.e(LOG_TAG, "#######null deviceInfo!");
						}
					}

					@Override
					public void onDevicehasExist() {
						if (smartConfigListener != null) {
							smartConfigListener.onDevicehasExist();
						}

					}

					@Override
					public void onCheckIsGroup(List<PrivateData> gropDataList) {
						
					}

				});

	}
	
	/**
	 * 添加远程
	 * @param deviceInfo
	 */
	public void addToRemote(DeviceInfo deviceInfo){
		// Only the jid and device type are copied into the request.
		PrivateData deviceData = new PrivateData();
		deviceData.setJid(deviceInfo.getJid());
		deviceData.setDeviceClass(deviceInfo.getDeviceType());
		addToRemote(deviceData);
	}
	
	/**
	 * 开始配网
	 * 
	 * @param netWorkName
	 * @param netWorkPassword
	 */
	public void startSmartConfig(String netWorkName, String netWorkPassword) {
		startSmartConfig(netWorkName, netWorkPassword,
				TYPE_SMART_CONFIG_OTHER);
		
	}
	
	public void startSmartConfig(String netWorkName, String netWorkPassword,int type) {
		// Stopping first ends any running sender and joins the earlier search thread, so one
		// manager runs one search thread at a time; this stop happens even when the arguments are
		// null.
		stopSmartConfig();
		// 网络名称和路由器密码处理
		isTimeout = false;
		hasAddLAN = false;
		if (netWorkName == null || netWorkPassword == null) {
			LogUtil.w(LOG_TAG,"ssid||password is null.Can't config network");
			return;
		}
		
		SmartConfigData data = new SmartConfigData();
		// A type value other than the two constants matches neither case: no key is set and no
		// sender starts, but the search below still runs.
		switch (type) {
		case TYPE_SMART_CONFIG_ANBOT:
			
			// 以密码最后一个字节作为校验值
			// An open network's empty password has no last byte, so the key the data drew stands.
			byte verifyKey[] = netWorkPassword.getBytes();
			if (verifyKey.length > 0) {
				data.setSingleVerifyKey(verifyKey[verifyKey.length-1]);
			}
			verifyKeyStr = data.getSingleVerifyHexStr();
			
			LogUtil.d(LOG_TAG,"SingleVerifyKey "+verifyKeyStr);
			// No SmartConfiger starts for this type, so only the local search runs.
			break;
		case TYPE_SMART_CONFIG_OTHER:
			data.setSsid(netWorkName);
			data.setPassword(netWorkPassword);
			verifyKeyStr = data.getVerifyHexStr();

			// A new SmartConfiger replaces the field; the previous instance was stopped at start.
			smartConfiger = new SmartConfiger();
			smartConfiger.startConfig(data);

			
			break;
		
		}
		
		startSearchConfigDevice();
		LogUtil.i(LOG_TAG, "给服务器发送startSmartConfig  ssid="
				+ netWorkName
				+ "  verifyKeyStr=" + verifyKeyStr);
		
	}

	/**
	 * 停止配网
	 */
	public void stopSmartConfig() {
		// 停止配网
		if (smartConfiger != null) {
			smartConfiger.stopConfig();
		}
		// The join inside can block the caller for up to about one GET_DEVICEINFO_DELAY while the
		// thread sleeps, plus any scan in progress.
		stopSearchConfigDevice();
		LogUtil.i(LOG_TAG, "---------stopSmartConfig");
	}

	/**
	 * 在配网过程中，应该同时进行DeviceScanner的getLocalDeviceList
	 */
	private void startSearchConfigDevice() {
		searchSwitcher = true;
		searchThread = new Thread(new SearchTask());
		searchThread.start();
	}

	private void stopSearchConfigDevice() {
		searchSwitcher = false;
		if (searchThread != null) {
			try {
				// Waits until the loop sees the cleared flag; searchThread is not reset, and
				// joining a finished thread returns at once.
				searchThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	class SearchTask implements Runnable {

		/**
		 * Makes sure the sender is stopped only once after the four-minute mark, while scanning
		 * goes on to the five-minute limit.
		 */
		boolean hasStoped;
		final DeviceInfoDocument getDeviceInfo = new DeviceInfoDocument(null, DeviceInfoDocument.GET_DEVICE_INFO);

		public SearchTask() {
			hasStoped = false;
		}

		@Override
		public void run() {
			// startTime is a manager field, reset each time a task starts.
			startTime = System.currentTimeMillis();
			LogUtil.i(LOG_TAG, "+++++SearchTask start+++++");

			// 最多搜索5分钟，4分钟后停止发送配网数据
			while (searchSwitcher
					&& System.currentTimeMillis() - startTime < 5 * MINUTE) {
				// For example, on the first pass after 240 s elapsed (say 240.5 s), the sender
				// stops and scans continue until 300 s.
				if ((System.currentTimeMillis() - startTime) > 4 * MINUTE
						&& !hasStoped) {
					if (smartConfiger != null) {
						smartConfiger.stopConfig();
					}
					hasStoped = true;
				}
				// Null after close(), which stops this loop before clearing it.
				if (deviceScanner != null) {
					deviceScanner.getLocalDeviceList();
					LogUtil.i(LOG_TAG,
							"......getLocalDeviceList");
				}
				try {
					Thread.sleep(GET_DEVICEINFO_DELAY);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Clearing the flag ends the loop, and the failure report below is skipped.
					searchSwitcher = false;
				}
			}

			// Set however the loop ended: by time limit, stop or interrupt.
			isTimeout = true;

			// The flag is still set only when five minutes passed; a stop or an interrupt clears
			// it first, so only a timeout reports failure.
			if (searchSwitcher) {
				LogUtil.w(LOG_TAG, "####config timeout####");
				searchSwitcher = false;
				if (smartConfigListener != null) {
					smartConfigListener.onNetworkConfigFailed();
				}
			}
			LogUtil.i(LOG_TAG,"-----SearchTask stop----");
		}
	}

	/**
	 * Serializes the document's root element into indented UTF-8 XML text; a null document gives
	 * null.
	 */
	private String toStringFromDoc(Document doc) {
		String result = null;

		if (doc != null) {
			StringWriter strWtr = new StringWriter();
			StreamResult strResult = new StreamResult(strWtr);
			TransformerFactory tfac = TransformerFactory.newInstance();
			try {
				Transformer t = tfac.newTransformer();
				t.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); // 编码属性“encoding”
				t.setOutputProperty(OutputKeys.INDENT, "yes"); // 缩放属性“indent”
				t.setOutputProperty(OutputKeys.METHOD, "xml"); // 输出模式属性“method”
				// An output property read by Apache-based transformers that sets four spaces of
				// indent.
				t.setOutputProperty(
						"{http://xml.apache.org/xslt}indent-amount", "4");
				// 设置缩进量提高查看工整度“indent-amount”
				t.transform(new DOMSource(doc.getDocumentElement()), strResult);

			} catch (Exception e) {
				System.err.println("XML.toString(Document): " + e);
			}
			// If the transform threw, the error was printed and the result is whatever the writer
			// holds, possibly an empty string.
			result = strResult.getWriter().toString();
			try {
				strWtr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void addToRemote(PrivateData deviceData){
		// The remote add goes through the scanner only while a listener is registered to hear its
		// outcome; otherwise it is skipped with a warning.
		if (smartConfigListener != null){
			deviceScanner.addToRemote(deviceData);
		}else{
			LogUtil.w(LOG_TAG,"^^^^^null smartConfigListener");
		}
	}
	/**
	 * 设置smartconfig监听
	 * 
	 * @param listener
	 */
	public void registerSmartConfigManagerListener(
			SmartConfigManagerListener listener) {
		// Replaces any earlier listener; only one is held.
		smartConfigListener = listener;
	}

	/**
	 * 注销smartconfig监听
	 */
	public void unregisterSmartConfigManagerListener() {
		smartConfigListener = null;
	}

	public void close()
	{
		stopSmartConfig();
		// Once cleared, getDeviceScanner returns null and the scans of any later run skip the
		// scanner.
		if (deviceScanner != null) {
			deviceScanner.close();
			deviceScanner = null;
		}
	}
}
