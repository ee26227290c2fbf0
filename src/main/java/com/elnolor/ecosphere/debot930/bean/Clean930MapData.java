/*
 * Holds what a robot-map screen draws: the map, charger and spot positions, virtual walls, named
 * areas, a custom rectangle and the robot's animated pose, plus the linear transform between map
 * coordinates and screen pixels. getPhoneX/getPhoneY project map points using viewWidth,
 * viewHeight, the centre x_/y_ and scale. Stored screen points therefore reflect the transform at
 * the moment they were built, and resetVitualWallData and resetCustomCleanlData rebuild them from
 * the kept map data. setDevicePosition records each reported position and starts a one-second move
 * from the pose being drawn, which getCurrentDeebot interpolates while needRefresh is true. Marker
 * bitmaps are decoded once in the constructor and handed out by getImage.
 */
package com.elnolor.ecosphere.debot930.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.MapDetails;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.MapSet;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.TraceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Clean930MapData {
	public MapInfo mapInfo;
	private Position chargePosition;
	private Position spotPosition = null;
	private TraceInfo traceInfo;
	private DevicePosition devicePosition;
	private AppWorkMode appWorkMode;
	private boolean hasData = false;
	private boolean isLandscape = false;
	private boolean showErea = false;
	public boolean isWaitingConfirm ;
	public boolean hasBuildMapDone ;
	public boolean isEditWall;
	private boolean isSleep;
	private boolean isMapManagePage;
	private boolean isTuodi;
	
	boolean isDE5G = false;

	/**
	 * Selected area ids; null until initMidListData finds a selected area or setMids assigns it.
	 */
	private int[] mids = null;

	public int minWifiX = Integer.MAX_VALUE;
	public int minWifiY = Integer.MAX_VALUE;
	public int maxWifiX = Integer.MIN_VALUE;
	public int maxWifiY = Integer.MIN_VALUE;
	public float wifiScale = 0;
	public float wifiPreScale = 0;
	/**
	 * Map coordinate shown at the centre of the view; getPhoneX/getPhoneY and their inverses all
	 * measure from it.
	 */
	public float x_;
	public float y_;
	public float windowsWidth;
	public float windowsHeight;

	public int minX = Integer.MAX_VALUE;
	public int minY = Integer.MAX_VALUE;
	public int maxX = Integer.MIN_VALUE;
	public int maxY = Integer.MIN_VALUE;
	public float viewWidth = 0, viewHeight = 0;
	public float pviewWidth = 0, pviewHeight = 0;
	/**
	 * Pixels per map unit in every map/screen conversion; getOrdinalX/getOrdinalY divide by it, so
	 * a screen point converted while it is still 0 gives an infinite or NaN result.
	 */
	public float scale = 0;
	public float preScale = 0;
	/**
	 * Centre used by get4PhoneX/get4PhoneY in place of x_/y_.
	 */
	public float wifi_x_;
	public float wifi_y_;
	public RectF minWIFISignal;
	public String currentVersion;
	private boolean isSelectErea;
	private boolean isCustomErea;
	private boolean isSelectPoint;

	protected Bitmap mNormal,  mWork,chargeSolt,spotBitmap;

	public int[][] wifiBuffer;
	public ArrayList<WiFiMapBean> wiFiMaps = new ArrayList<>();
	
	public MapSet vituralWallmapSet; // 虚拟墙/区域
	public Position[] customEreaOriginalPoints;
	public List<Position> customEreaPhonePoints;
	
	public HashMap<Integer, AreaPoint> saPoint;// 获取所有点坐标

	private Point point; // 屏幕上点击的位置
	public enum WorkStatus {
		AUTO_CLEAN, EREA_CLEAN, SPOT_CLEAN, GO_CHARGE, CUSTOM_EREA, NONE,
	};
	/** 机器位置动画时长 1000ms */
	public static final int DEBBOT_SPEED = 1000;

	public WorkStatus currentWorkStatus = WorkStatus.NONE;
	private int keepTimes = 0;
	protected Bitmap workCenter;
	protected Bitmap workNodeDelete;
	protected Bitmap workNodeConfim;
	/**
	 * Iterators of this list read a snapshot, so it can be cleared and refilled while being
	 * iterated without a ConcurrentModificationException.
	 */
	public CopyOnWriteArrayList<IOTVirtualWall> vWallAdd; // 用于保存UI的临时虚拟墙点
	public HashMap<Integer, IOTVirtualWall> vWallSet; // 每个虚拟墙Id对应点的map
	public static final int MAX_WALL_NUM = 50;// 允许的虚拟墙/区域最多以50为标准
	public List<IOTAreaPoint> vAreaList; // 虚拟墙/区域的名字与对应点的集合
	private float debootPhonePosX;
	private float debootPhonePosY;
	public boolean isEreaUpdateName=true;
	/**
	 * Keys for getImage; any other value makes it return null.
	 */
	public static final int BITMAP_ROBIT= 0x00;
	public static final int BITMAP_CHARGING= 0x01;
	public static final int BITMAP_WORKCENTER= 0x02;
	public static final int BITMAP_WORKDELETE= 0x03;
	public static final int BITMAP_WORKCONFORM= 0x04;
	public static final int BITMAP_SPOT= 0x05;
	
	public static final int TYPE_MAP_INFO = 0x08;	


	public MapInfo getMapInfo() {
		return mapInfo;
	}

	public void setMapInfo(MapInfo mapInfo) {
		this.mapInfo = mapInfo;
	}

	public TraceInfo getTraceInfo() {
		return traceInfo;
	}

	public void setTraceInfo(TraceInfo traceInfo) {
		this.traceInfo = traceInfo;
	}

	public Position getChargePosition() {
		return chargePosition;
	}

	public void setChargePosition(Position chargePosition) {
		this.chargePosition = chargePosition;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public boolean isLandscape() {
		return isLandscape;
	}

	public void setLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}

	public boolean isShowErea() {
		return showErea;
	}

	public void setShowErea(boolean showErea) {
		this.showErea = showErea;
	}

	public Position getSpotPosition() {
		return spotPosition;
	}

	public void setSpotPosition(Position spotPosition) {
		this.spotPosition = spotPosition;
	}

	public AppWorkMode getAppWorkMode() {
		return appWorkMode;
	}
	public boolean isEreaUpdateName() {
		return isEreaUpdateName;
	}

	public void setEreaUpdateName(boolean isEreaUpdateName) {
		this.isEreaUpdateName = isEreaUpdateName;
	}

	public void setAppWorkMode(AppWorkMode appWorkMode) {
		this.appWorkMode = appWorkMode;
	}

	/**
	 * deebotPoint is the last reported position, drawPoint the pose being drawn (null hides the
	 * robot) and startPoint a copy of where the current move began; a move is finished once
	 * drawPoint and deebotPoint are the same object.
	 */
	DevicePosition drawPoint, startPoint, deebotPoint;
	/**
	 * Total change in angle, x and y for the current move, and the time it started.
	 */
	private int mAnimAngle;
	private float mAnimX;
	private float mAnimY;
	private long mSetPointTime;

	/**
	 * Decodes every marker bitmap once and records the window size; view size and scale stay 0
	 * until assigned.
	 */
	public Clean930MapData(Context context) {
		mNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.dr930_debot);
		mWork = BitmapFactory.decodeResource(context.getResources(), R.drawable.dr930_debot);
		chargeSolt = BitmapFactory.decodeResource(context.getResources(), R.drawable.charge_location);
		workCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_work_node);
		spotBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_point);
		workNodeDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_wall_node);
		workNodeConfim = BitmapFactory.decodeResource(context.getResources(), R.drawable.vtrual_wall_ok_default);
		vWallAdd = new CopyOnWriteArrayList<>();
		vWallSet = new HashMap<Integer, IOTVirtualWall>();
		vAreaList = new ArrayList<IOTAreaPoint>();
		windowsWidth=DensityUtil.getWindowWidth(context);
		windowsHeight=DensityUtil.getWindowHeigh(context);
	}

	/**
	 * Returns the pose to draw right now, or null while the robot is hidden.
	 */
	public DevicePosition getCurrentDeebot() {
		if (drawPoint == null)
			return null;
		if (startPoint != null && drawPoint != deebotPoint) {
			float x = startPoint.position.x;
			float y = startPoint.position.y;
			int angle = startPoint.angle;
			// Progress is the elapsed fraction of DEBBOT_SPEED; e.g. start x 100, target 200
			// (mAnimX 100) and 250 ms elapsed give x 125.
			long time = System.currentTimeMillis() - mSetPointTime;
			if (time >= DEBBOT_SPEED) {
				// Snapping to the same object makes needRefresh false and stops further
				// interpolation.
				drawPoint = deebotPoint;
			} else {
				// These writes go into the object drawPoint still holds, which is the previously
				// reported DevicePosition, not deebotPoint.
				drawPoint.position.x = x + time * mAnimX / DEBBOT_SPEED;
				drawPoint.position.y = y + time * mAnimY / DEBBOT_SPEED;
				// The angle step uses long division, so it is truncated toward zero before being
				// added.
				drawPoint.angle = angle + (int) (time * mAnimAngle / DEBBOT_SPEED);
			}
		}
		return drawPoint;
	}

	/**
	 * Only hiding is handled; drawPoint is set again only by setDevicePosition, and only when the
	 * reported x or y differs from the stored one.
	 */
	public void setDeeBotVisible(boolean visible) {
		if (!visible) {
			drawPoint = null;
		}
	}

	/**
	 * 将虚拟墙点转换成手机坐标
	 */
	public List<Position> convertPhonePosition(List<Position> points) {
		// Builds new Position objects and leaves the input list untouched; points must not be
		// null.
		List<Position> phonePoints = new ArrayList<>();
		for (Position point : points) {
			Position phonePoint = new Position();
			phonePoint.x = getPhoneX(point.x);
			phonePoint.y = getPhoneY(point.y);
			phonePoints.add(phonePoint);
		}
		return phonePoints;
	}

	/**
	 * Replaces the stored wall set and rebuilds vWallAdd in screen coordinates, one wall per
	 * MapDetails with its mid as vid; mapSet must not be null, and a null or empty maps list
	 * leaves vWallAdd empty.
	 */
	public void addMapSet(MapSet mapSet) {
		this.vituralWallmapSet = mapSet;
		this.vWallAdd.clear();
		if (mapSet.maps == null || mapSet.maps.size() == 0) {
			return;
		}
		for (MapDetails mapDetails : mapSet.maps) {
			IOTVirtualWall vw = new IOTVirtualWall();
			vw.setVid(mapDetails.mid);
			vw.setPoints(convertPhonePosition(mapDetails.pointSet));
			vw.setAddTime(System.currentTimeMillis());// 将当前时间设为这个点的生成时间
			this.vWallAdd.add(vw);
		}
	}

	public void resetVitualWallData() {
		// While an edit awaits confirmation the on-screen walls are kept; otherwise they are
		// rebuilt from vituralWallmapSet with the current transform.
		if (isWaitingConfirm)
			return;
		vWallAdd.clear();
		if (vituralWallmapSet == null || vituralWallmapSet.maps == null || vituralWallmapSet.maps.size() == 0) {
			return;
		}
		for (MapDetails mapDetails : vituralWallmapSet.maps) {
			IOTVirtualWall vw = new IOTVirtualWall();
			vw.setVid(mapDetails.mid);
			vw.setPoints(convertPhonePosition(mapDetails.pointSet));
			vw.setAddTime(System.currentTimeMillis());// 将当前时间设为这个点的生成时间
			vWallAdd.add(vw);
		}
	}
	public void resetCustomCleanlData() {
		// A null or empty array, or a null first corner (left by a non-two-point input to
		// setCustomEreaPhonePoints), keeps the old screen points.
		if (customEreaOriginalPoints == null || customEreaOriginalPoints.length == 0
				|| customEreaOriginalPoints[0] == null) {
			return;
		}
		customEreaPhonePoints=convertPhonePosition(Arrays.asList(customEreaOriginalPoints));
	}

	public boolean isSelectErea() {
		return isSelectErea;
	}

	/**
	 * Updates only when nothing is stored yet or x or y differs; a change of angle alone counts as
	 * a repeat and just increments keepTimes.
	 */
	public void setDevicePosition(DevicePosition devicePosition) {
		// 保存真实位置
		if (deebotPoint == null
				|| (deebotPoint != null && deebotPoint.position.x != devicePosition.position.x
						|| deebotPoint.position.y != devicePosition.position.y)) {
			deebotPoint = devicePosition;
			// The cached screen position first passes the coordinate through getXY, unlike
			// getPhoneX; e.g. x 2010 becomes 100 before centring and scaling.
			setDebootPhonePosX(viewWidth / 2 + (getXY(deebotPoint.position.x) - x_) * scale);
			setDebootPhonePosY(viewHeight / 2 - (getXY(deebotPoint.position.y) - y_) * scale);
			// The first position is drawn at once, with no animation.
			if (drawPoint == null) {
				drawPoint = deebotPoint;
			} else {
				// Later positions start a move from the currently drawn pose, which may itself be
				// partway through an earlier move.
				startPoint = new DevicePosition();
				startPoint.position.x = drawPoint.position.x;
				startPoint.position.y = drawPoint.position.y;
				startPoint.angle = drawPoint.angle;
				mAnimX = deebotPoint.position.x - drawPoint.position.x;
				mAnimY = deebotPoint.position.y - drawPoint.position.y;
				mAnimAngle = deebotPoint.angle - drawPoint.angle;
				// The angle change is folded into -180..180 so the marker turns the short way:
				// from 350 to 10 the raw -340 becomes +20.
				if (mAnimAngle < -180) {
					mAnimAngle = 360 + mAnimAngle;
				} else if (mAnimAngle > 180) {
					mAnimAngle = mAnimAngle - 360;
				}
				mSetPointTime = System.currentTimeMillis();
			}
			// keepTimes counts consecutive repeated positions and restarts at 0 on each change.
			keepTimes = 0;
		} else {
			keepTimes++;
		}
	}

	public void setSelectErea(boolean isSelectErea) {
		this.isSelectErea = isSelectErea;
	}

	/**
	 * Map x to screen x: offset from x_, scaled, then centred; e.g. viewWidth 1000, x_ 50, scale 2
	 * and x 60 give 520.
	 */
	public float getPhoneX(float ordinal) {
		return viewWidth / 2 + (ordinal - x_) * scale;
	}
	public float get4PhoneX(float ordinal) {
		
		// Same as getPhoneX but measured from wifi_x_ with the offset multiplied by 4.
		return viewWidth / 2 + 4*(ordinal - wifi_x_) * scale;
	}
	public float get4PhoneY(float ordinal) {
		
		return viewHeight / 2 - 4*(ordinal - wifi_y_) * scale;
	}

	/**
	 * Screen y grows downward, so the scaled map offset is subtracted.
	 */
	public float getPhoneY(float ordinal) {
		return viewHeight / 2 - (ordinal - y_) * scale;
	}

	/**
	 * @Description: 根据手机屏幕上的x获得机器坐标的x
	 */
	public float getOrdinalX(float screenX) {
		// Inverse of getPhoneX: with the numbers above, 520 returns 60.
		return (screenX - viewWidth / 2) / scale + x_;
	}

	public float getOrdinalY(float screenY) {
		return (viewHeight / 2 - screenY) / scale + y_;
	}

	private float getXY(float original) {
		return (original - 2000) * 10;
	}

	public MapSet getEreaMapSet() {
		return ereaMapSet;
	}

	public MapSet ereaMapSet;
	/**
	 * Replaces vAreaList with one IOTAreaPoint per MapDetails, copying its mid, the set's msid and
	 * the raw map points; ereaMapSet must not be null.
	 */
	public void setEreaMapSet(MapSet ereaMapSet) {
		this.ereaMapSet = ereaMapSet;
		this.vAreaList.clear();
		if (ereaMapSet.maps == null || ereaMapSet.maps.size() == 0) {
			return;
		}
		for (MapDetails mapDetails : ereaMapSet.maps) {
			IOTAreaPoint vw = new IOTAreaPoint();
			vw.setMapId(mapDetails.mid);
			vw.setMsid(ereaMapSet.msid);
			if(TextUtils.isEmpty(mapDetails.name)) {
				// 没有名字时按区域Id生成字母名
				if (vw.getMapId() < 26) {
					// Ids below 26 become uppercase letters and from 26 lowercase: id 0 is A, id
					// 27 is b.
					vw.setName(String.valueOf((char)('A' + vw.getMapId())));
				}else{
					vw.setName(String.valueOf((char)('a' + vw.getMapId() - 26)));
				}
			}else {
				vw.setName(mapDetails.name);
			}
			vw.setPoints(mapDetails.pointSet);
			this.vAreaList.add(vw);
		}
		initMidListData();
	}

	/**
	 * @Description: 初始化已选中的清洁区域Id
	 * @return: void
	 */
	private void initMidListData() {
		List<Integer> list = new ArrayList<>();
		for (IOTAreaPoint area : vAreaList) {
			if (area.isSelect()) {
				list.add(area.getMapId());
			}
		}
		// With no selected area mids keeps its previous value rather than becoming empty; areas
		// just built by setEreaMapSet all start unselected.
		if (list.size() == 0)
			return;
		Integer[] is = new Integer[list.size()];
		mids = new int[list.size()];
		list.toArray(is);
		for (int i = 0; i < is.length; i++) {
			mids[i] = is[i].intValue();
		}
	}

	public boolean isMapManagePage() {
		return isMapManagePage;
	}

	public void setMapManagePage(boolean isMapManagePageString) {
		this.isMapManagePage = isMapManagePageString;
	}

	public int[] getMids() {
		return mids;
	}

	public void setMids(int[] mids) {
		this.mids = mids;
	}

	public boolean isCustomErea() {
		return isCustomErea;
	}

	public void setCustomErea(boolean isCustomErea) {
		this.isCustomErea = isCustomErea;
	}

	public boolean isSelectPoint() {
		return isSelectPoint;
	}

	public void setSelectPoint(boolean isSelectPoint) {
		this.isSelectPoint = isSelectPoint;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point2) {
		this.point = point2;
	}

	public boolean isTuodi() {
		return isTuodi;
	}

	public void setTuodi(boolean isTuodi) {
		this.isTuodi = isTuodi;
	}
	/**
	 * 获取自定义区域位置（原点坐标系）
	 * @return
	 */
	public Position[] getCustomCleanOrdinalPositon() {
		// Returns a four-slot array; each screen corner goes back to map coordinates via
		// getOrdinalX/getOrdinalY, slots past the list's size stay null, and customEreaPhonePoints
		// must not be null.
		Position[] points = new Position[4];
			for (int i = 0; i < customEreaPhonePoints.size(); i++) {
				Position point = new Position();
				point.x = getOrdinalX(customEreaPhonePoints.get(i).x);
				point.y = getOrdinalY(customEreaPhonePoints.get(i).y);
				points[i] = point;
			}
		return points;
	};

	/**
	 * Null or empty input clears both the screen and map copies of the rectangle.
	 */
	public synchronized void setCustomEreaPhonePoints(List<Position> customEreaOriginPoints2) {
		if (customEreaOriginPoints2 == null || customEreaOriginPoints2.size() == 0) {
			LogUtil.i("custom_point ", "customEreaOriginPoints=null");
			customEreaPhonePoints = null;
			customEreaOriginalPoints=null;
			return;
		}
		// 两个对角点转化为矩形的四个点
		List<Position> phonePoints = new ArrayList<>();
		// Two opposite corners give the rectangle p1, (p2.x,p1.y), p2, (p1.x,p2.y) going round its
		// edge; e.g. (0,0),(4,3) gives (0,0),(4,0),(4,3),(0,3). Any other count builds no corners.
		if (customEreaOriginPoints2.size() == 2) {
			Position point1 = customEreaOriginPoints2.get(0);
			Position point2 = customEreaOriginPoints2.get(1);
			phonePoints.add(point1);
			phonePoints.add(new Position(point2.x, point1.y));
			phonePoints.add(point2);
			phonePoints.add(new Position(point1.x, point2.y));
		}
		// The corners go to screen coordinates and straight back, so customEreaOriginalPoints
		// holds them in map coordinates for resetCustomCleanlData to reproject later.
		this.customEreaPhonePoints =convertPhonePosition(phonePoints);
		customEreaOriginalPoints=getCustomCleanOrdinalPositon();
	}

	/**
	 * True while a move has not yet snapped to deebotPoint, and also while the robot is hidden but
	 * a position is stored.
	 */
	public boolean needRefresh() {
		return drawPoint != deebotPoint;
	}

	public Bitmap getImage(int type) {
		switch (type) {
		case BITMAP_ROBIT:
			// The working bitmap is chosen only while cleaning or going to charge.
			if(AppWorkMode.CLEANING == appWorkMode||AppWorkMode.GOING_CHARGE == appWorkMode) {
				return mWork;
			}else {
				return mNormal;
			}
		case BITMAP_CHARGING:
			return chargeSolt;
		case BITMAP_WORKCENTER:
			return workCenter;
		case BITMAP_WORKDELETE:
			return workNodeDelete;
		case BITMAP_WORKCONFORM:
			return workNodeConfim;
		case BITMAP_SPOT:
			return spotBitmap;

		default:
			return null;
		}
	}

	public boolean isSleep() {
		return isSleep;
	}

	public void setSleep(boolean isSleep) {
		this.isSleep = isSleep;
	}

	public float getDebootPhonePosX() {
		return debootPhonePosX;
	}

	public void setDebootPhonePosX(float debootPhonePosX) {
		this.debootPhonePosX = debootPhonePosX;
	}
	
	public boolean isDE5G() {
		return isDE5G;
	}

	public void setDE5G(boolean isDE5G) {
		this.isDE5G = isDE5G;
	}

	public float getDebootPhonePosY() {
		return debootPhonePosY;
	}

	public void setDebootPhonePosY(float debootPhonePosY) {
		this.debootPhonePosY = debootPhonePosY;
	}

	/**
	 * Clears the area list and drops the wall set; vWallAdd, ereaMapSet and mids are left as they
	 * are.
	 */
	public void resetMapData() {
	
		if (vAreaList != null) {
			vAreaList.clear();
		}
		vituralWallmapSet = null;

	}
	
}
