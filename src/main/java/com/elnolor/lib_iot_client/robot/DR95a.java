/*
 * Drives a mapping robot model. Commands go through EcoRobotProtocol over an IOTXmppDevice, while
 * raw control messages from that device are parsed here to keep a local map and cleaning trace
 * current. The map is split into pieces, each identified by a CRC32. RefreshMap fetches the
 * layout, restores pieces from a per-device file, then pulls only the pieces whose CRC differs,
 * and pushed "MapP" messages patch single pieces in place. The trace is fetched in chunks of at
 * most 200 points and is also patched by pushed "trace" messages. Between StartMonitorMapChange
 * and StopMonitorMapChange a Timer re-enables the robot's map auto-report every 10 seconds.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.DeviceListener;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.FileUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DR95a extends EcoAllRobot {

	/**
	 * Suffix added to the device serial number to name the app-private file that holds the raw map
	 * buffer.
	 */
	private static String mapFileName = "_map.bin";
	EcoRobotProtocol ecoRobotProtocol;
	private MapChangeListener mapChangeListener;
    private TraceChangeListener traceChangeListener;
	/**
	 * Current map state; replaced with a fresh instance whenever a refresh starts or a message
	 * with a new map id arrives.
	 */
	private MapInfo mapInfo = new MapInfo();
    private TraceInfo traceInfo = new TraceInfo();
    /**
     * Listener of the pending RefreshTrace; cleared by notifyTraceResult so that it receives at
     * most one result.
     */
    private EcoRobotResponseListener<TraceInfo> traceResponseListener;
	IOTXmppDevice iotXmppDevice;
	Context context;
	/**
	 * Nulled by StopMonitorMapChange and recreated by startTimer, because a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	private MyTimerTask timerTask;
	
	public DR95a(IOTClient iotClient,IOTDeviceInfo iotDeviceInfo,Context context){
        super(iotClient, iotDeviceInfo, context);
		this.context = context.getApplicationContext();
		iotXmppDevice = new IOTXmppDevice(iotClient, iotDeviceInfo, context);
		ecoRobotProtocol = new EcoRobotProtocol(iotXmppDevice,context);
	}

	@Override
	public void setListener(EcoAllRobotListener ecoRobotListener) {
		setListener((EcoRobotListener)ecoRobotListener);
	}

	@Override
	public void setListener(final EcoRobotListener ecoRobotListener){
		// Listens on the raw device instead of the protocol, so map and trace messages are handled
		// here before anything reaches the caller.
		iotXmppDevice.SetListener(new DeviceListener() {

			@Override
			public void onErr(int errCode, String errMessage) {

			}

			@Override
			public void onRecevieCtl(Element ctl) {
				String td = DomUtils.getInstance().getNodeAttribute(ctl, "td");
                try {
                    // MapP messages are processed only while a map listener is set; without one
                    // they fall through to the last branch and go to the caller's listener.
                    if ("MapP".equals(td) && mapChangeListener != null) {
                        String id = DomUtils.getInstance().getNodeAttribute(ctl, "i");
                        // A piece tagged with another map id means a new map: local state is reset
                        // and both map and trace are reloaded. The piece itself is discarded,
                        // since the reload fetches it.
                        if (Integer.valueOf(id) != mapInfo.mapId) {//判断是否新地图
                            mapInfo = new MapInfo();
                            RefreshMap(null);
                            RefreshTrace(null);
                            return;
                        }
                        String pid = DomUtils.getInstance().getNodeAttribute(ctl, "pid");

                        int pieceID = Integer.valueOf(pid);
                        String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                        byte[] data = DataParseUtil.decode7zData(p);//解压消息
                        // If decoding yields null, the piece is ignored.
                        if (data != null) {
                            CRC32 crc32 = new CRC32();
                            crc32.update(data);//获取消息的校验码

                            if (mapInfo.getPieceCrc32(pieceID) != crc32.getValue()) {//判断crc校验码是否一致，一致不处理。
                                mapInfo.UpdateMapBuffer(pieceID, data);//根据校验码不一致，更新地图数据。
                                mapChangeListener.onMapChange(mapInfo);
                            }
                        }
                    } else if ("trace".equals(td)) {
                        String pos = DomUtils.getInstance().getNodeAttribute(ctl, "tr");//轨迹坐标数据
                        // A missing or non-numeric attribute throws NumberFormatException, caught
                        // below, so the whole message is skipped.
                        int trid = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "trid"));//轨迹id
                        int tf = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "tf"));
                        int tt = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "tt"));

                        // Points tf to tt of trace trid are replaced with the decoded positions;
                        // the trace listener is notified even when no map listener exists.
                        traceInfo.updateTrace(trid, tf, tt, DataParseUtil.parseTracePoints(pos));
                        if(traceChangeListener != null){
                            traceChangeListener.onTraceChange(traceInfo);
                        }
                    } else {
                        ecoRobotListener.onRecevieCtl(ctl);
                    }
                }catch (Exception e){
				    e.printStackTrace();
                }
			}

			@Override
			public void onLine() {
				if(ecoRobotListener!=null)
					ecoRobotListener.onLine();
			}

			@Override
			public void offLine() {
				if(ecoRobotListener!=null)
					ecoRobotListener.offLine();
			}
		});
	}


	@Override
	public void SetMapChangeCb(MapChangeListener mapChangeListener) {
		this.mapChangeListener = mapChangeListener;
	}


	/**
	 * Walks the piece CRCs one index at a time and recurses from each reply, so at most one pull
	 * request is in flight. Pieces whose stored CRC already matches are skipped without a request,
	 * and a failed pull moves on and leaves that piece unchanged. Each successful non-empty piece
	 * is also written to the map file. Example: four CRCs where pieces 0 and 2 match pull only
	 * pieces 1 and 3, then report mapInfo once.
	 */
	private void updataPieceOfBuffer(final int crcIndex, final long[] crcs, final EcoRobotResponseListener<MapInfo> responseListener){
		if(crcIndex >= crcs.length){
			if(responseListener!=null)
				responseListener.onResult(mapInfo);
			return;
		}
		if(crcs[crcIndex] == mapInfo.getPieceCrc32(crcIndex)){
			updataPieceOfBuffer(crcIndex+1, crcs, responseListener);
			return;
		}
		ecoRobotProtocol.PullMP_Protocol(crcIndex, new EcoRobotResponseListener<String>() {

			@Override
			public void onResult(String mp) {
				if(!TextUtils.isEmpty(mp)) {//返回正常，更新地图块数据。
					mapInfo.UpdateMapBuffer(crcIndex, DataParseUtil.decode7zData(mp));
					FileUtil.writeFile(iotXmppDevice.getDeviceInfo().sn + mapFileName, mapInfo.GetBuffer(), context);//地图写入文件
				}
				// The map listener is called after each pulled piece, even when the reply was
				// empty.
				if(mapChangeListener!=null)
					mapChangeListener.onMapChange(mapInfo);//回调地图

				updataPieceOfBuffer(crcIndex+1, crcs, responseListener);
			}

			@Override
			public void onErr(int errCode, String errMessage) {
				updataPieceOfBuffer(crcIndex+1, crcs, responseListener);
			}});
	}

	@Override
	public void RefreshMap(final EcoRobotResponseListener<MapInfo> responseListener) {
		// State is reset before the request, so until the reply arrives, readers see an empty map.
		mapInfo = new MapInfo();
		ecoRobotProtocol.GetMapM_Protocol(new EcoRobotResponseListener<MapM>() {

			@Override
			public void onResult(MapM mapM) {
				mapInfo.mapId = mapM.mapId;
				mapInfo.init(mapM.row_grid, mapM.column_grid, mapM.row_piece, mapM.column_piece);
				mapInfo.pixelWidth = mapM.pixelWidth;
				mapInfo.boxTopLeft = mapM.boxTopLeft;
				mapInfo.boxButtomRight = mapM.boxButtomRight;

				CRC32 crc32 = new CRC32();//定义数据块的校验码
				// CRC32 of a zero-filled piece of row_grid*column_grid bytes; a piece reporting
				// this value holds no map data.
				crc32.update(new byte[mapM.row_grid * mapM.column_grid]);
				long defaultValue = crc32.getValue();

				//存在非空地图块时读取本地地图文件，全部为空时删除本地文件
                for(int i=0; mapM.crc != null && i<mapM.crc.length; i++){
                    // The first non-empty piece triggers loading of the whole cached buffer, sized
                    // grid rows*columns times piece rows*columns; for example, 100x100 grids in
                    // 8x8 pieces read 640000 bytes. If every piece is empty the file is deleted,
                    // and an empty crc array does neither.
                    if(mapM.crc[i] != defaultValue){
						mapInfo.UpdateMapBuffer(FileUtil.readMapFile(iotXmppDevice.getDeviceInfo().sn + mapFileName, mapM.row_grid * mapM.column_grid * mapM.row_piece * mapM.column_piece,context));
                        break;
                    }
					else if(i == mapM.crc.length-1){
						context.deleteFile(iotXmppDevice.getDeviceInfo().sn+mapFileName);
					}
                }
				
				if(mapChangeListener!=null)
					mapChangeListener.onMapChange(mapInfo);
				// Pieces are then synced against the robot; with no crc array, the refresh ends
				// with the layout alone.
				if(mapM.crc!=null)
					updataPieceOfBuffer(0, mapM.crc, responseListener);
				else if(responseListener!=null)
					responseListener.onResult(mapInfo);
			}

			@Override
			public void onErr(int errCode, String errMessage) {
				if(responseListener!=null)
					responseListener.onErr(errCode, errMessage);
			}});
	}

	@Override
	public void StartMonitorMapChange() {
		// Calling this again cancels the old task and schedules a new one, so only one task
		// repeats.
		startTimer();
	}

	@Override
	public void StopMonitorMapChange() {
		SetMapAutoReport(0);//确保关闭定时器之前调用
		// The off request goes straight through the device, so it is sent even if no task was
		// running.
		if(timerTask != null)
			timerTask.cancel();
		if(timer != null)
			timer.cancel();

		timerTask = null;
		timer = null;
	}

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		
		if (timerTask != null) {
			timerTask.cancel();  // Cancels this timer task.
		}
	
		timerTask = new MyTimerTask();
		// The first request goes out after 100 ms and then every 10000 ms, keeping auto-report
		// switched on for as long as monitoring runs.
		timer.schedule(timerTask, 100, 10000);
	}
	
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			SetMapAutoReport(1);
		}
	}
	
	private void SetMapAutoReport(int countFlag){//countFlag:1=开启自动上报,0:=停止上报
		Document doc = DomUtils.getInstance().getDocument();
		// Builds a Map control of type SetAutoReport with the flag in its on attribute, and sends
		// it without waiting for a reply.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "Map");
		ctl.setAttribute("last", "15");
		ctl.setAttribute("type", "SetAutoReport");
		ctl.setAttribute("on", "" + countFlag);
		iotXmppDevice.SendCtl(ctl);
	}

    /**
     * Largest tt - tf handled by one request, so each GetTr call covers at most 200 points,
     * indexes tf to tf + 199.
     */
    final int oneTimeCount = 199;
    @Override
    public void RefreshTrace(final EcoRobotResponseListener<TraceInfo> ecoRobotResponseListener) {
        // The listener is stored rather than only captured, so notifyTraceResult can reach it at
        // the end of the chunk chain; a new call replaces any pending listener.
        traceInfo = new TraceInfo();
        traceResponseListener = ecoRobotResponseListener;
        ecoRobotProtocol.GetTrM_Protocol(new EcoRobotResponseListener<TraceInfo>() {

            @Override
            public void onResult(TraceInfo TraceId) {
                traceInfo.traceID = TraceId.traceID;
                traceInfo.count = TraceId.count;
                if(traceInfo.count > 0){//0个轨迹点，不用发送消息获取轨迹点
                    // Indexes are inclusive, so a trace of count points spans 0 to count - 1.
                    updatePointsOfTrace(0, traceInfo.count-1);
                }else{
                    if(traceChangeListener!=null){
                        traceChangeListener.onTraceChange(traceInfo);
                    }
                    notifyTraceResult();
                }
            }

            @Override
            public void onErr(int errCode, String errMessage) {
                if(ecoRobotResponseListener!=null)
                    ecoRobotResponseListener.onErr(errCode, errMessage);
            }});
    }

    /**
     * Requests one chunk of the inclusive range tf..tt and recurses for the rest, one request at a
     * time. Example: count 450 gives the ranges 0-199, 200-399 and 400-449, after which the result
     * is delivered.
     */
    private void updatePointsOfTrace(final int tf, final int tt) {
        ecoRobotProtocol.GetTr_Protocol(traceInfo.traceID, tf, (tt-tf)>oneTimeCount?(tf+oneTimeCount):tt, new EcoRobotResponseListener<ArrayList<TracePoint>>() {
            @Override
            public void onResult(ArrayList<TracePoint> tracePointArrayList) {
                traceInfo.updateTrace(traceInfo.traceID, tf, (tt - tf) > oneTimeCount ? (tf + oneTimeCount) : tt, tracePointArrayList);
                if (traceChangeListener != null) {
                    traceChangeListener.onTraceChange(traceInfo);
                }
                if ((tt - tf) > oneTimeCount)
                    updatePointsOfTrace(tf + oneTimeCount + 1, tt);
                else
                    notifyTraceResult();
            }

            @Override
            public void onErr(int errCode, String errMessage) {
                // A failed chunk is filled with the same number of nulls, so later indexes stay
                // aligned and the chain still completes.
                int listCount = (tt - tf) > oneTimeCount?(oneTimeCount+1) : (tt - tf + 1);
                ArrayList<TracePoint> tracePoints = new ArrayList<TracePoint>();

                for(int i=0; i<listCount; i++)
                    tracePoints.add(null);

                traceInfo.updateTrace(traceInfo.traceID, tf, (tt - tf) > oneTimeCount ? (tf + oneTimeCount) : tt, tracePoints);
                if ((tt - tf) > oneTimeCount)
                    updatePointsOfTrace(tf + oneTimeCount + 1, tt);
                else
                    notifyTraceResult();
            }
        });
    }

    private void notifyTraceResult() {
        // Cleared before the call, so a listener that starts a new RefreshTrace inside onResult
        // keeps its newly stored listener.
        EcoRobotResponseListener<TraceInfo> listener = traceResponseListener;
        traceResponseListener = null;
        if (listener != null)
            listener.onResult(traceInfo);
    }

    @Override
    public void SetTraceChangeCb(TraceChangeListener traceChangeListener) {
        this.traceChangeListener = traceChangeListener;
    }

	@Override
	public void Destroy(){
		mapChangeListener = null;
		traceChangeListener = null;
		// Monitoring is stopped before the device is destroyed, because stopping sends a control
		// message through that device.
		StopMonitorMapChange();
		iotXmppDevice.Destroy();
	}


}
