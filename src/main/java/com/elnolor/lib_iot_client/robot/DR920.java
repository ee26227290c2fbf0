/*
 * Client for one robot model that sends each command either to the robot through an XMPP-backed
 * protocol object or, when debug is on, answers with fixed or simulated values. setListener wraps
 * the caller's listener so that pushed events are forwarded while charge, clean and error reports
 * are folded into one derived AppWorkMode, and map-piece and trace pushes update the local mapInfo
 * and traceInfo. RefreshMap loads map metadata, restores a per-device cache file and then pulls
 * changed pieces one at a time, while RefreshTrace pages trace points in blocks of 200.
 * StartMonitorMapChange turns map auto-report on again every 10 s on a Timer until
 * StopMonitorMapChange turns it off. The sharing methods merge the device's access lists with user
 * details from a paged cloud JSON request. Destroy stops the handler and the timer before the
 * device connection is torn down.
 */
package com.elnolor.lib_iot_client.robot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.CleanedLogsListener;
import com.elnolor.lib_iot_client.CleanedMapListener;
import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongProtocol;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.FileUtil;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class DR920 extends EcoAllRobot {
	/**
	 * Application context taken from the constructor argument; the map cache file, the debug
	 * assets and the cloud user requests all go through it.
	 */
	Context context;

	/**
	 * One XMPP device shared by both protocol objects, so commands and pushed ctl elements use the
	 * same connection; Destroy tears it down last.
	 */
	IIOTDevice iotDevice;
	/**
	 * When true, most commands answer locally and send nothing; Move, the user and sharing
	 * methods, and CheckConnection ignore it and always go to the device.
	 */
	protected boolean isDebug = false;

	/**
	 * Both protocol objects are built on the same iotDevice, so setListener must run before pushed
	 * events can reach the caller.
	 */
	public DR920(IOTClient iotClient, IOTDeviceInfo deviceInfo, Context ctx) {
		super(iotClient, deviceInfo, ctx);
		context = ctx.getApplicationContext();
		iotDevice = new IOTXmppDevice(iotClient, deviceInfo, ctx);
		ecoRobotProtocol = new EcoRobotProtocol(iotDevice,ctx);
		ecoCommonRobot = new EcoRobotWuKongProtocol(iotDevice, ctx);
	}

	/**
	 * Casts to EcoRobotListener, so passing any other EcoAllRobotListener implementation throws
	 * ClassCastException.
	 */
	@Override
	public void setListener(EcoAllRobotListener listener) {
		setListener((EcoRobotListener) listener);
	}

	EcoRobotProtocol ecoRobotProtocol;

	/**
	 * The wrapper below is what the protocol object calls; each callback forwards to the caller's
	 * listener only when that listener is not null, and several callbacks also update the map,
	 * trace or work-mode state kept by this class.
	 */
	@Override
	public void setListener(final EcoRobotListener ecoRobotListener) {
		ecoRobotProtocol.SetListener(new EcoRobotListener() {

			@Override
			public void onSched(ArrayList<Schedule> schedules) {
				if(ecoRobotListener != null)ecoRobotListener.onSched(schedules);
			}

			@Override
			public void onRobotPosionChange(DevicePosition position) {
				if(ecoRobotListener != null)ecoRobotListener.onRobotPosionChange(position);
			}

			@Override
			public void onRobotChargePosionChange(Position position) {
				if(ecoRobotListener != null)ecoRobotListener.onRobotChargePosionChange(position);
			}

			@Override
			public void onRecevieCtl(Element ctl) {
				// The td attribute selects the kind of pushed control; only MapP and trace are
				// handled here, and anything else is ignored.
				String td = DomUtils.getInstance().getNodeAttribute(ctl, "td");

				try {
					// Map pieces are processed only while a map change listener is set; without
					// one, MapP pushes are dropped and the local map is not updated.
					if("MapP".equals(td) && mapChangeListener != null){

						// Integer.valueOf throws on a missing or non-numeric attribute; the catch
						// below swallows it, so a malformed push is simply lost.
						int mapId = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "i"));

						// a piece of another map: reload the whole map and trace
						if(mapId != mapInfo.mapId){
							// A new MapInfo is installed before refreshing, so pieces and CRCs of
							// the old map cannot mix with the new one; the null listeners mean the
							// results reach the caller only through the change listeners.
							mapInfo = new MapInfo();
							RefreshMap(null);
							RefreshTrace(null);
							return;
						}

						int pieceId = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "pid"));
						String base64piece = DomUtils.getInstance().getNodeAttribute(ctl,"p");
						// A null result means the payload could not be decoded, and the push is
						// ignored without touching the buffer.
						byte[] piece = DataParseUtil.decode7zData(base64piece);

						if(piece==null){
							return ;
						}
						CRC32 crc32= new CRC32();
						crc32.update(piece);

						// Equal CRCs mean the piece is unchanged, so the file write and the
						// onMapChange notification are skipped.
						if(mapInfo.getPieceCrc32(pieceId) == crc32.getValue()){
							return;
						}

						// The whole buffer, not just the piece, is rewritten to the cache file
						// named by serial number plus mapFileName, which RefreshMap reads back the
						// next time it runs.
						mapInfo.UpdateMapBuffer(pieceId, piece);

						FileUtil.writeFile(iotDevice.getDeviceInfo().sn+mapFileName , mapInfo.GetBuffer(), context);

						mapChangeListener.onMapChange(mapInfo);
					}else if("trace".equals(td)){
						String traceStr = DomUtils.getInstance().getNodeAttribute(ctl, "tr");
						int traceId = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "trid"));
						int traceFrom = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "tf"));
						int traceTo = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "tt"));

						traceInfo.updateTrace(traceId, traceFrom, traceTo, DataParseUtil.parseTracePoints(traceStr));

						if(traceChangeListener != null)traceChangeListener.onTraceChange(traceInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMapSt(MapBuildState state) {
				if(ecoRobotListener != null)ecoRobotListener.onMapSt(state);

				// A map that is being built makes the cached map and trace obsolete, so both are
				// discarded and fetched again.
				if(state != null && state.mapStatus != null && state.mapStatus == MapBuildStatus.BUILDING){
					mapInfo = new MapInfo();
					RefreshMap(null);
					RefreshTrace(null);
				}
			}

			@Override
			public void onLine() {
				if(ecoRobotListener != null)ecoRobotListener.onLine();
			}

			@Override
			public void onLifeSpan(ComponentLifespan lifespan) {
				if(ecoRobotListener != null)ecoRobotListener.onLifeSpan(lifespan);
			}

			@Override
			public void onCleanStatistics(CleanStatistics statistics) {
				if(ecoRobotListener != null)ecoRobotListener.onCleanStatistics(statistics);
			}

			@Override
			public void onCleanReport(CleanState state) {
				if(ecoRobotListener != null)ecoRobotListener.onCleanReport(state);

				// Clean, charge and error reports each store their latest value and recompute the
				// mode from all three; onAppWorkMode fires only when the derived mode changes,
				// e.g. charge SLOT_CHARGING with status PAUSED and a non-IR type gives
				// CLEAN_PAUSE, and a later CLEANNING report switches it to CLEANING.
				_cleanState = state;
				AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, state, _deviceErr);
				if(_appWorkMode != appWorkMode){
					_appWorkMode = appWorkMode;
					if(ecoRobotListener != null)ecoRobotListener.onAppWorkMode(_appWorkMode);
				}
			}

			@Override
			public void onChargeState(ChargeState state,
                                      ChargeGoingReason reason) {
				if(ecoRobotListener != null)ecoRobotListener.onChargeState(state, reason);

				_chargeState = state;
				AppWorkMode appWorkMode = parseAppWorkMode(state, _cleanState, _deviceErr);
				if(_appWorkMode != appWorkMode){
					_appWorkMode = appWorkMode;
					if(ecoRobotListener != null)ecoRobotListener.onAppWorkMode(_appWorkMode);
				}
			}

			@Override
			public void onBatteryInfo(String battery) {
				if(ecoRobotListener != null)ecoRobotListener.onBatteryInfo(battery);
			}

			@Override
			public void onAppWorkMode(AppWorkMode mode) {
				if(ecoRobotListener != null)ecoRobotListener.onAppWorkMode(mode);
			}

			@Override
			public void offLine() {
				if(ecoRobotListener != null)ecoRobotListener.offLine();
			}

			// Dust case and water box reports are not passed on to the caller.
			@Override
			public void onDustCase(String dustCase) {
				
			}

			@Override
			public void onWaterBoxInfo(String waterBox) {
				
			}

			@Override
			public void onErr(ArrayList<DeviceErr> errs) {
				// The caller receives the same list object that is filtered below, so a caller
				// that keeps it will see the removed entries disappear.
				if(ecoRobotListener != null)ecoRobotListener.onErr(errs);

				// these errors do not put the robot into the error work mode
				if(errs!= null){
					errs.remove(DeviceErr.HOST_HANG);
					errs.remove(DeviceErr.STUCK);
					errs.remove(DeviceErr.SIDE_BRUSH_EXHAUSTED);
					errs.remove(DeviceErr.DUST_CASE_EXHAUSTED);
					errs.remove(DeviceErr.NO_DUST_BOX);
				}

				// Examples: [NO_ERROR] gives null; [STUCK] is emptied by the removals and gives
				// null; any other remaining error is recorded as HOST_HANG, which parseAppWorkMode
				// turns into ERROR.
				if(errs == null || errs.size() == 0 || (1 == errs.size() && errs.contains(DeviceErr.NO_ERROR))){
					_deviceErr = null;
				}else{
					_deviceErr = DeviceErr.HOST_HANG;
				}

				AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
				if(_appWorkMode != appWorkMode ){
					_appWorkMode = appWorkMode;
					if(ecoRobotListener != null)ecoRobotListener.onAppWorkMode(_appWorkMode);
				}
			}

			@Override
			public void onActionError(int errId, String action, String errmsg) {
				if(ecoRobotListener != null)ecoRobotListener.onActionError(errId, action, errmsg);
			}

			@Override
			public void onPowerOff(String power, PowerOffReason reason) {
				if(ecoRobotListener != null)ecoRobotListener.onPowerOff(power, reason);
			}

			@Override
			public void onChargeGoingFail(boolean hasDock) {
				if(ecoRobotListener != null)ecoRobotListener.onChargeGoingFail(hasDock);
			}

			@Override
			public void onEvent(EventType event) {
				if(ecoRobotListener != null) ecoRobotListener.onEvent(event);
			}

		});
		// Stored after the wrapper is installed; the debug handler passes this listener straight
		// to parseCtl.
		this.ecoRobotListener = ecoRobotListener;
	}

	/**
	 * As in most commands below, debug mode answers at once with an empty result and sends
	 * nothing, while normal mode delegates to the matching protocol call, whose reply arrives
	 * asynchronously.
	 */
	@Override
	public void FactoryReset(EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener != null)listener.onResult("");
		}else{
			ecoRobotProtocol.FactoryReset_Protocol(listener);
		}

	}

	@Override
	public void SetTime(long time, int timeZone, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener != null)listener.onResult("");
		}else{
			ecoRobotProtocol.SetTime_Protocol(time, timeZone, listener);
		}
	}

	@Override
	public void GetBatteryInfo(EcoRobotResponseListener<String> listener) {
		if(isDebug){
			// Fixed battery value returned in debug mode.
			if(listener != null)listener.onResult("88");
		}else{
			ecoRobotProtocol.GetBatteryInfo_Protocol(listener);
		}

	}

	/**
	 * No debug branch, so the move request is always sent to the device.
	 */
	@Override
	public void Move(MoveAction action) {
		ecoRobotProtocol.Move_Protocol(action);
	}

	@Override
	public void GetChargeState(EcoRobotResponseListener<ChargeState> listener) {
		if(isDebug){
			// Debug mode always reports the robot as going to charge.
			if(listener!=null)listener.onResult(ChargeState.GOING);
		}else{
			ecoRobotProtocol.GetChargeState_Protocol(listener);
		}
	}

	@Override
	public void Charge(boolean charge, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.Charge_Protocol(charge, listener);
		}
	}

	@Override
	public void GetVersion(String name, EcoRobotResponseListener<String> listener) {
		if(isDebug){
			// Fixed version string returned in debug mode whatever the requested name.
			if(listener!=null)listener.onResult("0.16.22");
		}else{
			ecoRobotProtocol.GetVersion_Protocol(name, listener);
		}
	}

	@Override
	public void GetLifeSpan(ComponentType type, EcoRobotResponseListener<ComponentLifespan> listener) {
		if(isDebug){
			// Query methods use the protocol object's Sim variants in debug mode, which produce
			// simulated replies instead of fixed ones.
			ecoRobotProtocol.GetLifeSpanSim(type, listener);
		}else{
			ecoRobotProtocol.GetLifeSpan_Protocol(type, listener);
		}
	}

	@Override
	public void ResetLifeSpan(ComponentType type, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.ResetLifeSpan_Protocol(type, listener);
		}
	}

	@Override
	public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> listener) {
		if(isDebug){
			ecoRobotProtocol.GetLogsSim(count, listener);
		}else{
			ecoRobotProtocol.GetLogs_Protocol(count, listener);
		}
	}

	@Override
	public void EmptyLog(EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.EmptyLog_Protocol(listener);
		}
	}

	@Override
	public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> listener) {
		if(isDebug){
			ecoRobotProtocol.GetSchedSim(listener);
		}else{
			ecoRobotProtocol.GetSched_Protocol(listener);
		}
	}

	@Override
	public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.AddSched_Protocol(schedule, listener);
		}
	}

	@Override
	public void ModSched(String name, Schedule schedule, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.ModSched_Protocol(name, schedule, listener);
		}
	}

	@Override
	public void DelSched(String name, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.DelSched_Protocol(name, listener);
		}
	}

	@Override
	public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> listener) {
		if(isDebug){
			ecoRobotProtocol.GetErrorSim(listener);
		}else{
			ecoRobotProtocol.GetError_Protocol(listener);
		}
	}

	@Override
	public void Clean(CleanType type, CleanSpeed speed, CleanAction action, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.Clean_Protocol(type, speed, action, listener);
		}
	}

	@Override
	public void GetCleanState(EcoRobotResponseListener<CleanState> listener) {
		if(isDebug){
			ecoRobotProtocol.GetCleanStateSim(listener);
		}else{
			ecoRobotProtocol.GetCleanState_Protocol(listener);
		}
	}

	@Override
	public void GetChargerPos(EcoRobotResponseListener<Position> listener) {
		if(isDebug){
			ecoRobotProtocol.GetChargerPosSim(listener);
		}else{
			ecoRobotProtocol.GetChargerPos_Protocol(listener);
		}
	}

	@Override
	public void GetDevicePosition(EcoRobotResponseListener<DevicePosition> listener){
		if(isDebug){
			ecoRobotProtocol.GetDevicePositionSim(listener);
		}else{
			ecoRobotProtocol.GetDevicePosition_Protocol(listener);
		}
	}

	@Override
	public void ClearMap(EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.ClearMap_Protocol(listener);
		}
	}

	@Override
	public void GetMapSt(EcoRobotResponseListener<MapBuildState> listener) {
		if(isDebug){
			ecoRobotProtocol.GetMapStSim(listener);
		}else{
			ecoRobotProtocol.GetMapSt_Protocol(listener);
		}
	}

	@Override
	public void RecoverMap(EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.RecoverMap_Protocol(listener);
		}
	}

	@Override
	public void IfHaveMap(EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.IfHaveMap_Protocol(listener);
		}
	}

	@Override
	public void LocateMe(EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			// Locating the robot is carried out by asking it to play sound "0".
			ecoRobotProtocol.PlaySound_Protocol("0", listener);
		}
	}

	@Override
	public void GetLanguages(EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> listener) {
		if(isDebug){
			ecoRobotProtocol.GetLanguagesSim(listener);	
		}else{
			ecoRobotProtocol.GetLanguages_Protocol(listener);
		}
	}

	@Override
	public void GetActiveLanguage(EcoRobotResponseListener<Language> listener) {
		if(isDebug){
			// Debug mode always reports English as the active language.
			if(listener!=null)listener.onResult(Language.ENGLISH);
		}else{
			ecoRobotProtocol.GetActiveLanguage_Protocol(listener);
		}
	}

	@Override
	public void SetActiveLanguage(Language language, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.SetActiveLanguage_Protocol(language, listener);
		}

	}

	@Override
	public void GetBlockTime(EcoRobotResponseListener<BlockTime> listener) {
		if(isDebug){
			ecoRobotProtocol.GetBlockTimeSim(listener);
		}else{
			ecoRobotProtocol.GetBlockTime_Protocol(listener);
		}
	}

	@Override
	public void SetBlockTime(BlockTime blockTime, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.SetBlockTime_Protocol(blockTime, listener);
		}
	}

	@Override
	public void GetOnOff(SwitchType type, EcoRobotResponseListener<Boolean> listener) {
		if(isDebug){
			// Debug mode reports every switch type as off.
			if(listener!=null)listener.onResult(false);
		}else{
			ecoRobotProtocol.GetOnOff(type, listener);
		}
	}

	@Override
	public void SetOnOff(SwitchType type, boolean on, EcoRobotResponseListener<Object> listener) {
		if(isDebug){
			if(listener!=null)listener.onResult("");
		}else{
			ecoRobotProtocol.SetOnOff(type, on, listener);
		}
	}

	@Override
	public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> listener) {
		if(isDebug){
			ecoRobotProtocol.GetCleanLogsSim(count, listener);
		}else{
			ecoRobotProtocol.GetCleanLogs_Protocol(count, listener);
		}
	}

	@Override
	public void GetCleanStatistics(EcoRobotResponseListener<CleanStatistics> listener) {
		if(isDebug){
			ecoRobotProtocol.GetCleanStatisticsSim(listener);
		}else{
			ecoRobotProtocol.GetCleanStatistics_Protocol(listener);
		}
	}

	@Override
	public void GetCleanSum(EcoRobotResponseListener<CleanSum> listener) {
		if(isDebug){
			ecoRobotProtocol.GetCleanSumSim(listener);
		}else{
			ecoRobotProtocol.GetCleanSum_Protocol(listener);
		}
	}
	/**
	 * Schedules a simulated push after 5 s; handler case 2 calls this again, so the pushes repeat
	 * every 5 s for as long as isDebug stays true.
	 */
	private void testData() {
		handler.sendEmptyMessageDelayed(2, 5000);

	}
	/**
	 * Sample control elements built once when the object is created, so the random battery power
	 * is fixed for its lifetime; the debug handler feeds a randomly chosen one to parseCtl.
	 */
	Element ctls [] = {
			DomUtils.getInstance().xml2Element("<ctl td='BatteryInfo'><battery power='"+(new Random().nextInt(100))+"'/></ctl>"),
			DomUtils.getInstance().xml2Element("<ctl td='ChargeState'><charge type='going'/></ctl>"),
			DomUtils.getInstance().xml2Element("<ctl td='LifeSpan' type='SideBrush' left='100' total='365'/>"),
			DomUtils.getInstance().xml2Element("<ctl td='CleanReport'><clean type='spot' speed='standard' st='s'/></ctl>"),
			DomUtils.getInstance().xml2Element("<ctl td='Sched'><s n='sched1' o='0' t='12:10' r='0000001'><ctl td='clean' type='auto'/></s></ctl>"),
			DomUtils.getInstance().xml2Element("<ctl td='error' errno='102' error='102'/>"),
			DomUtils.getInstance().xml2Element("<ctl td='Map' type='MapSt' st='built' method='liugou'/>"),
			DomUtils.getInstance().xml2Element("<ctl td='CleanSt' a='45' s='1234567895645' l='1234567898645'/>"),
			DomUtils.getInstance().xml2Element("<ctl td='CleanSt' a='45' s='1234567895645' l='1234567898645'/>"),
			DomUtils.getInstance().xml2Element("<ctl td='Pos' t='p' p='100,100' a='45'/>")
	};

	// 0: map changed, 1: trace changed, 2: simulated ctl in debug mode
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Handler() with no Looper argument binds to the Looper of the thread that constructs
			// this object, so these cases run on that thread.
			switch (msg.what) {
			case 0:
				if(mapChangeListener != null)mapChangeListener.onMapChange(mapInfo);
				break;
			case 1:
				if(traceChangeListener != null)traceChangeListener.onTraceChange(traceInfo);
				break;
			case 2:
				if(isDebug){
					// The simulated ctl goes straight to the caller's listener rather than through
					// the wrapper, so the work-mode and map tracking in setListener does not see
					// it.
					ecoRobotProtocol.parseCtl(ctls[new Random().nextInt(7)], ecoRobotListener);
					testData();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Replaced outright whenever a new map is detected; callbacks read the field when they run, so
	 * they always use the current object.
	 */
	private MapInfo mapInfo = new MapInfo();
	private TraceInfo traceInfo = new TraceInfo();
	private MapChangeListener mapChangeListener;
	private TraceChangeListener traceChangeListener;
	/**
	 * The caller's own listener, as opposed to the wrapper registered on ecoRobotProtocol.
	 */
	private EcoRobotListener ecoRobotListener;
	@Override
	public void SetMapChangeCb(MapChangeListener listener) {
		mapChangeListener = listener;
	}

	@Override
	public void RefreshMap(final EcoRobotResponseListener<MapInfo> responseListener) {
		if (isDebug) {
			mapInfo.init(40,40,20,20);
			mapInfo.pixelWidth = 1;

			InputStream is = null;
			try {
				is = context.getResources().getAssets().open("map.bin");

				byte[] data = new byte[is.available()];
				is.read(data);
				int index = 0;
				for (int i = 0; i < mapInfo.buffer.length; i++) {
					for (int j = 0; j < mapInfo.buffer[i].length; j++) {
						mapInfo.buffer[i][j] = data[index++];
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}

			// Also starts the simulated push loop, and mapChangeListener receives the debug map 3
			// s later through handler message 0.
			testData();

			handler.sendEmptyMessageDelayed(0, 3000);
		}else{
			ecoRobotProtocol.GetMapM_Protocol(new EcoRobotResponseListener<MapM>() {

				@Override
				public void onResult(MapM mapM) {
					// The metadata reply sets the id, grid size, piece layout, pixel width and
					// bounding box before any piece data is loaded.
					mapInfo.mapId = mapM.mapId;
					mapInfo.init(mapM.row_grid, mapM.column_grid, mapM.row_piece, mapM.column_piece);
					mapInfo.pixelWidth = mapM.pixelWidth;
					mapInfo.boxTopLeft = mapM.boxTopLeft;
					mapInfo.boxButtomRight = mapM.boxButtomRight;

					CRC32 crc32 = new CRC32();

					// One piece holds row_grid times column_grid cells, e.g. 100 x 100 gives a
					// 10000-byte zero-filled array whose CRC matches any piece that has no data.
					byte [] crcbs = new byte[mapM.row_grid*mapM.column_grid];

					crc32.update(crcbs);

					// crc of an empty piece
					long emptyCrc = crc32.getValue();

					// load the cached map if any piece is not empty, otherwise drop the cache
					for (int i = 0; mapM.crc != null && i < mapM.crc.length; i++) {
						if(mapM.crc[i] != emptyCrc){
							// The expected file size is cells per piece times piece count, e.g.
							// 100*100*8*8 = 640000 bytes; the cache is read once, at the first
							// piece whose CRC is not the empty one.
							mapInfo.UpdateMapBuffer(FileUtil.readMapFile(iotDevice.getDeviceInfo().sn+mapFileName, mapM.row_grid*mapM.column_grid*mapM.row_piece*mapM.column_piece, context));
							break;
						}else if(i == mapM.crc.length - 1 ){
							context.deleteFile(iotDevice.getDeviceInfo().sn+mapFileName);
						}
					}

					// Listeners first receive the map as restored from the cache;
					// updataPieceOfBuffer then brings stale pieces up to date, notifying again
					// after each piece it pulls.
					if (mapChangeListener != null)
						mapChangeListener.onMapChange(mapInfo);

					if(responseListener!=null)responseListener.onResult(mapInfo);

					if(mapM.crc != null)
						updataPieceOfBuffer(0, mapM.crc);
				}

				@Override
				public void onErr(int errno, String error) {
					if(responseListener!=null)responseListener.onErr(errno, error);
				}
			});
		}

	}
	/**
	 * Walks the pieces in order and pulls only those whose CRC differs from the local one; the
	 * next request starts only after the previous reply or error, so at most one pull is
	 * outstanding, and a failed piece is skipped rather than retried.
	 */
	private void updataPieceOfBuffer(final int i , final long crc[]){
		if(i >= crc.length){
			return;
		}

		if(crc[i] != mapInfo.getPieceCrc32(i)){

			ecoRobotProtocol.PullMP_Protocol(i, new EcoRobotResponseListener<String>() {

				@Override
				public void onResult(String data) {
					// Empty data leaves the piece and the file as they were, but the walk still
					// continues and the listener is still notified.
					if(!TextUtils.isEmpty(data)){
						byte[] piece = DataParseUtil.decode7zData(data);
						mapInfo.UpdateMapBuffer(i, piece);
						FileUtil.writeFile(iotDevice.getDeviceInfo().sn+mapFileName , mapInfo.GetBuffer(), context);
					}

					// The next piece is requested before this piece's onMapChange is delivered.
					updataPieceOfBuffer(i+1, crc);

					if (mapChangeListener != null)
						mapChangeListener.onMapChange(mapInfo);
				}

				@Override
				public void onErr(int errno, String error) {
					updataPieceOfBuffer(i+1, crc);
				}
			});
		}else{
			updataPieceOfBuffer(i+1, crc);
		}
	}

	/**
	 * Suffix of the cache file; the device serial number is put in front of it, so each robot has
	 * its own cache.
	 */
	private static String mapFileName = "_map.bin";
	@Override
	public void StartMonitorMapChange() {
		// Each call restarts the periodic auto-report request; see startTimer.
		startTimer();
	}

	@Override
	public void StopMonitorMapChange() {
		// Auto-report is turned off on the device before the timer stops; both references are
		// cleared so that startTimer builds a new Timer, because a cancelled Timer cannot schedule
		// again.
		SetMapAutoReport(0);
		if(timerTask != null)timerTask.cancel();
		if(timer != null)timer.cancel();
		timerTask = null;
		timer = null;
	}

	private Timer timer = new Timer();

	private MyTimerTask timerTask;

	private void startTimer(){
		// Recreated after StopMonitorMapChange, since scheduling on a cancelled Timer throws
		// IllegalStateException.
		if(timer == null){
			timer = new Timer();
		}
		// Cancelling the old task keeps repeated starts from stacking several periodic senders.
		if(timerTask != null){
			timerTask.cancel();
		}

		timerTask = new MyTimerTask();
		// First send after 100 ms, then every 10 s, all on the Timer's own background thread.
		timer.schedule(timerTask, 100, 10000);
	}

	class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			// Turning auto-report on again each period keeps map pushes coming for as long as
			// monitoring runs.
			SetMapAutoReport(1);
		}
	}

	/**
	 * Sends a SetMapAutoReport ctl with a fresh request id and on set to 1 or 0; nothing waits for
	 * or checks the reply.
	 */
	private void SetMapAutoReport(int on){
		Element ctl = DomUtils.getInstance().getDocument().createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "SetMapAutoReport");
		ctl.setAttribute("on", on+"");

		iotDevice.SendCtl(ctl);
	}

	@Override
	public void RefreshTrace(final EcoRobotResponseListener<TraceInfo> responseListener) {
		if(isDebug){
			InputStreamReader inputReader = null;
			try {
				inputReader = new InputStreamReader(context.getResources().getAssets().open("trace.txt"));

				BufferedReader bufReader = new BufferedReader(inputReader);

				traceInfo.traceID = 123456;
				String line="";

				while((line = bufReader.readLine()) != null){
					try {
						TracePoint point = new TracePoint();

						point.x = Integer.valueOf(line.split(" ")[0]);
						point.y = Integer.valueOf(line.split(" ")[1]);
						point.connectedWithPrevious = true;

						traceInfo.points.add(point );
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (inputReader != null) try { inputReader.close(); } catch (IOException e) { e.printStackTrace(); }
			}

			// The trace listener receives the debug trace 4 s later through handler message 1.
			handler.sendEmptyMessageDelayed(1, 4000);
		}else{
			// A fresh TraceInfo is installed before the request, so trace pushes that arrive
			// during the fetch land in the new object.
			traceInfo = new TraceInfo();
			ecoRobotProtocol.GetTrM_Protocol(new EcoRobotResponseListener<TraceInfo>() {

				@Override
				public void onResult(TraceInfo info) {
					traceInfo.traceID = info.traceID;
					traceInfo.count = info.count;

					if(responseListener!=null)responseListener.onResult(traceInfo);

					// A positive count fetches indices 0 to count-1 page by page; with no points,
					// listeners are notified at once.
					if(traceInfo.count >0){
						updatePointsOfTrace(0, traceInfo.count-1);
					}else{
						if(traceChangeListener != null)traceChangeListener.onTraceChange(traceInfo);
					}
				}

				@Override
				public void onErr(int errno, String error) {
					if(responseListener!=null)responseListener.onErr(errno, error);
				}
			});
		}

	}

	// trace points are requested in pages of oneTimeCount + 1 points
	final int oneTimeCount = 199;
	/**
	 * from and to are inclusive point indices; each call fetches at most 200 points and recurses
	 * from the next index, e.g. count 450 gives pages 0-199, 200-399 and 400-449.
	 */
	private void updatePointsOfTrace(final int from , final int to){

		ecoRobotProtocol.GetTr_Protocol(traceInfo.traceID, from, to-from>oneTimeCount?from+oneTimeCount:to, new EcoRobotResponseListener<ArrayList<TracePoint>>() {

			@Override
			public void onResult(ArrayList<TracePoint> points) {
				// Each successful page is written at its index range and reported right away, so
				// listeners see the trace grow page by page.
				traceInfo.updateTrace(traceInfo.traceID, from, to-from>oneTimeCount?from+oneTimeCount:to, points);

				if(traceChangeListener != null)traceChangeListener.onTraceChange(traceInfo);

				if(to-from > oneTimeCount)
					updatePointsOfTrace(from+oneTimeCount+1,to);
			}

			@Override
			public void onErr(int errno, String error) {
				// fill the failed page with empty points
				int count = to-from>oneTimeCount?oneTimeCount+1:to-from+1;

				ArrayList<TracePoint>  alist = new ArrayList<TracePoint>();

				for (int i = 0; i < count; i++) {
					alist.add(null);
				}

				traceInfo.updateTrace(traceInfo.traceID, from, to-from>oneTimeCount?from+oneTimeCount:to, alist);

				if(to-from > oneTimeCount)
					updatePointsOfTrace(from+oneTimeCount+1,to);
			}
		});
	}

	@Override
	public void SetTraceChangeCb(TraceChangeListener listener) {
		traceChangeListener = listener;
	}

	@Override
	public void Destroy() {
			// Pending handler messages are removed first, which ends the debug push loop;
			// StopMonitorMapChange must come before iotDevice.Destroy because it still sends the
			// auto-report off command.
			handler.removeCallbacksAndMessages(null);
			mapChangeListener = null;
			traceChangeListener = null;
			StopMonitorMapChange();
			iotDevice.Destroy();
	}

	/**
	 * Takes effect on the next call; messages already queued for the debug loop are not cancelled
	 * by switching off.
	 */
	public void EnableDebug(boolean isDebug){
		this.isDebug = isDebug;
	}

	/**
	 * Latest reported states; the UNKNOW starting values make parseAppWorkMode return UNKNOW until
	 * every one has been filled, and a _deviceErr of null means no error.
	 */
	protected AppWorkMode _appWorkMode = AppWorkMode.UNKNOW; 
	protected ChargeState _chargeState = ChargeState.UNKNOWN;
	protected CleanState _cleanState = new CleanState();
	protected DeviceErr _deviceErr = DeviceErr.UNKNOW;
	@Override
	public void GetAppWorkMode(final EcoRobotResponseListener<AppWorkMode> dr920Listener) {
		if(dr920Listener == null){
			return;
		}
		if(isDebug){
			dr920Listener.onResult(AppWorkMode.CLEANING);
			return;
		}
		if(_appWorkMode == AppWorkMode.UNKNOW){
			getAppWorkMode(dr920Listener);
		}else{
			dr920Listener.onResult(_appWorkMode);
		}
	}

	// queries charge state, clean state and errors in turn to work out the work mode
	protected void getAppWorkMode(final EcoRobotResponseListener<AppWorkMode> dr920Listener){

		// Each step stores its state and reports the mode whenever it changes, and the final step
		// after the errors always reports, so the listener may get onResult more than once; a null
		// reply or error at any step ends the chain with onErr.
		GetChargeState(new EcoRobotResponseListener<ChargeState>() {

			@Override
			public void onResult(ChargeState chargeState) {
				if(chargeState == null){
					if(dr920Listener != null){
						dr920Listener.onErr(ErrCode.comErr, "chargeState is null");
					}
					return;
				}

				_chargeState = chargeState;

				AppWorkMode appWorkMode = parseAppWorkMode(chargeState, _cleanState, _deviceErr);

				if(appWorkMode != null && _appWorkMode != null ){
					if(_appWorkMode != appWorkMode){
						_appWorkMode = appWorkMode;

						if(dr920Listener != null){
							dr920Listener.onResult(_appWorkMode);
						}
					}
				}

				GetCleanState(new EcoRobotResponseListener<CleanState>() {

					@Override
					public void onResult(CleanState cleanState) {
						if(cleanState == null){
							if(dr920Listener != null){
								dr920Listener.onErr(ErrCode.comErr, "cleanState is null");
							}
							return;
						}

						_cleanState = cleanState;

						AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, cleanState, _deviceErr);

						if(appWorkMode != null  && _appWorkMode != null){
							if(_appWorkMode != appWorkMode){
								_appWorkMode = appWorkMode;

								if(dr920Listener != null){
									dr920Listener.onResult(_appWorkMode);
								}
							} 
						}

						GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {

							@Override
							public void onResult(ArrayList<DeviceErr> deviceErrs) {
								if(deviceErrs == null){
									if(dr920Listener != null){
										dr920Listener.onErr(ErrCode.comErr, "deviceErrs is null");
									}
									return;
								}

								// Same filtering as the pushed onErr above: the listed errors do
								// not count, and any other remaining error is recorded as
								// HOST_HANG.
								if(deviceErrs!= null){
									deviceErrs.remove(DeviceErr.HOST_HANG);
									deviceErrs.remove(DeviceErr.STUCK);
									deviceErrs.remove(DeviceErr.SIDE_BRUSH_EXHAUSTED);
									deviceErrs.remove(DeviceErr.DUST_CASE_EXHAUSTED);
									deviceErrs.remove(DeviceErr.NO_DUST_BOX);
								}


								if(deviceErrs == null || deviceErrs.size() == 0 || (1 == deviceErrs.size() && deviceErrs.contains(DeviceErr.NO_ERROR))){
									_deviceErr = null;
								}else{
									_deviceErr = DeviceErr.HOST_HANG;
								}

								AppWorkMode appWorkMode2 = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);

								if(appWorkMode2 != null && _appWorkMode != null){
									if(_appWorkMode != appWorkMode2 ){
										_appWorkMode = appWorkMode2;

										if(dr920Listener != null){
											dr920Listener.onResult(_appWorkMode);
										}
									}else {
										if(dr920Listener != null){
											dr920Listener.onResult(_appWorkMode);
										}
									}
								}
							}

							@Override
							public void onErr(int errno, String error) {
								if(dr920Listener != null){
									dr920Listener.onErr(errno, error);
								}
							}
						});
					}

					@Override
					public void onErr(int errno, String error) {
						if(dr920Listener != null){
							dr920Listener.onErr(errno, error);
						}
					}
				});
			}

			@Override
			public void onErr(int errno, String error) {
				if(dr920Listener != null){
					dr920Listener.onErr(errno, error);
				}
			}
		});

	}

	/**
	 * Precedence is any unknown input, then error, then non-IR cleaning or paused, then charging,
	 * then going to charge, then IR cleaning or paused, then standby; cleanState must not be null
	 * because its fields are read in the first test, e.g. GOING with an IR clean in CLEANNING and
	 * no error gives GOING_CHARGE.
	 */
	protected AppWorkMode parseAppWorkMode(ChargeState chargeState,CleanState cleanState,DeviceErr deviceErr){
		if(deviceErr == DeviceErr.UNKNOW || chargeState == ChargeState.UNKNOWN || cleanState.status == CleanStatus.UNKNOW || cleanState.type == CleanType.UNKNOWN){
			return AppWorkMode.UNKNOW;
		}else if(deviceErr != null && deviceErr != null){
			return AppWorkMode.ERROR;
		}else{
			if((cleanState != null && cleanState.type != CleanType.IR) ){
				if(cleanState.status == CleanStatus.CLEANNING){
					return AppWorkMode.CLEANING;
				}else if(cleanState.status == CleanStatus.PAUSED){
					return AppWorkMode.CLEAN_PAUSE;
				}
			}
			if(chargeState != null){
				if((chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING)){
					return AppWorkMode.CHARGING;
				}else if(chargeState == ChargeState.GOING){
					return AppWorkMode.GOING_CHARGE;
				}
			}

			if(cleanState != null && (cleanState.status == CleanStatus.CLEANNING || cleanState.status == CleanStatus.PAUSED) && CleanType.IR == cleanState.type){
				return AppWorkMode.IR;
			}

			return AppWorkMode.STANDBY;
		}
	}

	/**
	 * Second protocol object, used for users, access lists, network info, sharing and version
	 * queries.
	 */
	EcoRobotWuKongProtocol ecoCommonRobot;

	public void AddUser(String userId, EcoRobotResponseListener<Element> listener) {
		// Delegates without a debug branch; the reply element is passed to the listener as
		// received.
		ecoCommonRobot.AddUser(userId, listener);
	}

	public void DelUser(String userId, EcoRobotResponseListener<Object> listener) {
		ecoCommonRobot.DelUser(userId, listener);
	}

	@Override
	public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> listener) {
		ecoCommonRobot.GetNetInfo(listener);
	}

	@Override
	public void GetUserInfo(final String uid, final EcoRobotResponseListener<UserInfo> ecoRobotResponseListener) {
		ecoCommonRobot.GetUserInfo_with_id(uid,new EcoRobotResponseListener<ArrayList<EcoRobotAC>>() {

			@Override
			public void onResult(ArrayList<EcoRobotAC> acs) {
				UserInfo info = new UserInfo();
				// The uid comes from the argument, not from the reply, so it is set even when the
				// access list is null.
				info.uid = uid;
				// admin only if every access entry is allowed
				if(acs != null){
					for (EcoRobotAC ac:acs) {
						if("1".equals(ac.allow)){
							info.isAdmin = true;
						}else {
							info.isAdmin = false;
							break;
						}
					}
				}
				ecoRobotResponseListener.onResult(info);
			}

			@Override
			public void onErr(int errno, String error) {
				if(ecoRobotResponseListener != null){
					ecoRobotResponseListener.onErr(errno, error);
				}
			}
		});
	}

	@Override
	public void GetShareUsers(final EcoRobotResponseListener<ArrayList<UserInfo>> ecoRobotResponseListener) {
		GetUsersInfo(new EcoRobotResponseListener<ArrayList<UserInfo>>() {

			@Override
			public void onResult(ArrayList<UserInfo> users) {
				// The map keyed by uid lets each cloud reply be matched back to its user, while
				// the list fixes the paging order; a repeated uid keeps only its last entry in the
				// map.
				if(users != null && users.size() > 0){
					final Map<String,UserInfo> usermap = new HashMap<String, UserInfo>();
					final ArrayList<String> userIDs = new ArrayList<String>();
					for (UserInfo userInfo : users) {
						usermap.put(userInfo.uid, userInfo);
						userIDs.add(userInfo.uid);
					}
					getUserInfoFromCloud(1, userIDs, usermap, ecoRobotResponseListener);
				}else{
					ecoRobotResponseListener.onErr(ErrCode.comErr, "users is null");
				}
			}

			@Override
			public void onErr(int errno, String error) {
				ecoRobotResponseListener.onErr(errno, error);
			}
		});
	}

	// requests user details page by page, 10 users per page
	private void getUserInfoFromCloud(final int pageNum, final ArrayList<String> userIDs,final Map<String,UserInfo> usermap,final EcoRobotResponseListener<ArrayList<UserInfo>> ecoRobotResponseListener){
		JSONObject js = new JSONObject();
		try {
			js.put("todo", "GetUsersInfo");

			JSONArray users = new JSONArray();

			// Page pageNum covers ids from (pageNum-1)*10 up to, but not including, pageNum*10,
			// capped at the list size, e.g. 23 ids give 0-9, 10-19 and 20-22.
			int pages = pageNum*10;

			int limit = userIDs.size()>pages?pages:userIDs.size();

			for(int i = (pageNum-1)*10;i<limit;i++){
				users.put(userIDs.get(i));
			}

			js.put("users", users);

			// The same password auth block is attached to every page request.
			JSONObject auth = new JSONObject();
			auth.put("with", "password");
			auth.put("userid","YOUR_USER_ID");
			auth.put("password", "YOUR_PASSWORD");


			js.put("auth", auth);

			NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getUsersUrl( context ), js, new IOTCommonListener<String>() {

				@Override
				public void onSuccess(String rspString) {
					try {
						JSONObject rsp = new JSONObject(rspString);
						// getJSONArray throws when userInfos is missing, and getString("avatar")
						// throws when an entry has no avatar; either way the JSONException handler
						// reports onErr and the whole result is lost.
						JSONArray userInfoArray = rsp.getJSONArray("userInfos");

						if(userInfoArray!=null){
							for (int i = 0; i < userInfoArray.length(); i++) {
								JSONObject item = userInfoArray.getJSONObject(i);

								// Entries whose userid is not in the map are ignored.
								UserInfo info = usermap.get(item.getString("userid"));

								if(info != null){
									if(item.has("nick")){
										info.nick = item.getString("nick");
									}
									if(item.has("mail")){
										info.mail = item.getString("mail");
									}
									if(item.has("mobile")){
										info.mobile = item.getString("mobile");
									}
									info.avatar = item.getString("avatar");
									usermap.put(info.uid, info);
								}
							}
						}

						// More ids remain, so the next page is requested; only after the last page
						// is the merged list delivered, in HashMap key order rather than the order
						// the device listed the users.
						if(userIDs.size() > pageNum*10){
							getUserInfoFromCloud(pageNum+1, userIDs, usermap, ecoRobotResponseListener);
						}else{
							ArrayList<UserInfo> users = new ArrayList<UserInfo>();
							for(String uid : usermap.keySet()){
								users.add(usermap.get(uid));
							}
							ecoRobotResponseListener.onResult(users);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
					}
				}

				@Override
				public void onFail(int errno, String error) {
					ecoRobotResponseListener.onErr(errno, error);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
			ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
		}
	}

	public void GetUsersInfo(
			final EcoRobotResponseListener<ArrayList<UserInfo>> ecoRobotResponseListener) {
		// Two device calls in a row: the access list is fetched first because isAdmin compares
		// each user's access against its size.
		ecoCommonRobot.GetACS_with_id(new EcoRobotResponseListener<ArrayList<EcoRobotAC>>() {

			@Override
			public void onResult(final ArrayList<EcoRobotAC> acs) {
				isAdmin(acs,ecoRobotResponseListener);
			}

			@Override
			public void onErr(int errno, String error) {
				if(ecoRobotResponseListener != null){
					ecoRobotResponseListener.onErr(errno, error);
				}
			}
		});
	}

	// a user is admin when it holds every access entry of the device
	private void isAdmin(final ArrayList<EcoRobotAC> ecoRobotACs,final EcoRobotResponseListener<ArrayList<UserInfo>> ecoRobotResponseListener){
		ecoCommonRobot.GetUsersInfo(new EcoRobotResponseListener<ArrayList<EcoRobotUserInfo>>() {

			@Override
			public void onResult(ArrayList<EcoRobotUserInfo> robotUsers) {
				ArrayList<UserInfo> users = new ArrayList<UserInfo>();
				for (EcoRobotUserInfo ecoRobotUserInfo : robotUsers) {
					UserInfo userInfo = new UserInfo();
					// The uid is the part before "@"; ids that are empty or lack "@" leave uid
					// unset.
					if(!TextUtils.isEmpty(ecoRobotUserInfo.id) && ecoRobotUserInfo.id.contains("@")){
						userInfo.uid = ecoRobotUserInfo.id.split("@")[0];
					}
					// Example: with 3 entries in the device's access list, a user holding 3 access
					// entries is admin and one holding 2 is not.
					if(ecoRobotUserInfo.access != null && ecoRobotUserInfo.access.length == ecoRobotACs.size() ){
						userInfo.isAdmin = true;
					}else{
						userInfo.isAdmin = false;
					}

					users.add(userInfo);
				}
				ecoRobotResponseListener.onResult(users);
			}

			@Override
			public void onErr(int errno, String error) {
				if(ecoRobotResponseListener != null){
					ecoRobotResponseListener.onErr(errno, error);
				}
			}
		});
	}

	@Override
	public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> listener) {
		ecoCommonRobot.GetWKVer(listener);
	}

	@Override
	public void GetLowBatteryValue(EcoRobotResponseListener<Integer> listener) {
		// Fixed threshold of 20 returned without asking the device.
		if(listener != null)listener.onResult(20);
	}

	@Override
	public void ShareDevice(String ecosphereId, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		// The shared id is first converted to an IOT id by the client, and only then is the share
		// request sent.
		getIotClient().GetIotIdFromEcosphereId(ecosphereId, new EcoRobotResponseListener<String>() {

			@Override
			public void onResult(String iotId) {
				ecoCommonRobot.ShareDevice(iotId,ecoRobotResponseListener);
			}

			@Override
			public void onErr(int errno, String error) {
				ecoRobotResponseListener.onErr(errno, error);
			}
		});
	}

	@Override
	public void RemoveShare(String userId, EcoRobotResponseListener<Object> listener) {
		// Removing a share is the same device call as DelUser.
		ecoCommonRobot.DelUser(userId, listener);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void GetCleanedLogs(String startId, IOTDeviceType deviceType,
			long beginTime, long endTime, boolean withTrace, int requestType,
			final CleanedLogsListener logsListener) {
		// The result can only be delivered through the listener, so a null listener returns
		// without any request.
		if(logsListener == null){
			return;
		}
		new CleanDataUtil(context).GetCleanedLogs(startId, deviceType, beginTime, endTime, withTrace, requestType, logsListener);
	}

	@Override
	public void GetCleanedMap(long treeNode, final CleanedMapListener listener) {
		// The device id is stripped of "/atom" and lowercased with Locale.ROOT, so the result does
		// not depend on the phone's language settings.
		new CleanDataUtil(context).GetCleanedMap(treeNode,iotDevice.getDeviceId().replace("/atom", "").toLowerCase(Locale.ROOT).toString(),listener);
	}

	public void CheckConnection(int method,int timeout,EcoRobotResponseListener<Object> listener){
		// Delegates directly to the XMPP device; there is no debug branch.
		iotDevice.CheckConnection(method, timeout, listener);
	}
}
