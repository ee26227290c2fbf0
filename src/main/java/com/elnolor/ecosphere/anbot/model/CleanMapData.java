/*
 * Turns a robot map grid into drawable paths and view coordinates, and holds the overlays drawn
 * over it. setMapInfo starts a MapDataTask. In the background, the task clears isolated cells,
 * finds the bounding box of nonzero cells, derives scale and the x_/y_ offsets from the map view's
 * size, and builds one path for cells of value 1 and one for value 2. On the UI thread it stores
 * them in path2 and path3 and calls notifyDataChanged. setMapView must come first, because the
 * scale is taken from that view's size. resetMap clears the overlay state between maps.
 */
package com.elnolor.ecosphere.anbot.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.ElnolorUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.TraceInfo;

import java.util.ArrayList;

public class CleanMapData extends BaseMapData {

	private Context context;
	private View mapView;
	public static final int TYPE_MAP_INFO = 8;
	private MapInfo mapInfo;

	public static AppWorkMode appWorkMode = AppWorkMode.STANDBY;

	private DevicePosition devicePosition;

	private TraceInfo traceInfo;

	// 扫过路径
	public Path path2 = new Path();
	// 充电座
	private Position chargePosition;

	// 地图有效区域的边界
	public int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
	/**
	 * Together with minX and minY, these bound the nonzero cells: the X pair tracks the buffer's
	 * first index and the Y pair its second. They start at the int extremes so the first nonzero
	 * cell sets both ends, and calculationScale only widens them.
	 */
	public int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

	/**
	 * Side of one map cell in view pixels, 50 divided by scale; each cell is drawn as a square of
	 * this size.
	 */
	public float preScale = 0f;
	private float mAnimX, mAnimY;
	private int mAnimAngle;
	private long mSetPointTime;

	private boolean hasData = false;
	private boolean isWhite920 = false;
	/**
	 * Captured the first time calculationScale runs; later maps reuse these values even if the
	 * view changes size.
	 */
	private float viewWidth = 0f, viewHeight = 0f;
	public boolean loadMapFinishFlag = false;
	public Path path3 = new Path();
	public float yMoveDiff = 0;
	private int keepTimes = 0;
	private float screenWidth, screenHeight;

	public void setMapView(View mapView) {
		this.mapView = mapView;
	}

	public int getMapInfoType() {
		return mapInfoType;
	}

	public void setMapInfoType(int mapInfoType) {
		this.mapInfoType = mapInfoType;
	}

	public MapInfo getMapInfo() {
		return mapInfo;
	}

	/**
	 * Each call with a non-null buffer starts a new MapDataTask; with a null buffer the current
	 * paths are left as they are.
	 */
	public void setMapInfo(MapInfo mapInfo) {
		this.mapInfo = mapInfo;
		if (this.mapInfo != null && mapInfo.buffer != null) {
			new MapDataTask().execute();
		}
	}

	private class MapDataTask extends AsyncTask<String, Integer, ArrayList<Path>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<Path> doInBackground(String... param) {
			ArrayList<Path> result = new ArrayList<Path>();
			try {
				Path path1 = new Path();
				Path path2 = new Path();
				result.add(path1);
				result.add(path2);
				calculationScale(mapInfo);
				calculationLandScale();
				// 地图数据处理
				for (int y = minX; y <= maxX; y++) {
					for (int x = minY; x <= maxY; x++) {
						int size = 50;
						// The cell index is turned back into map units (50 per cell, offset by 400
						// cells) and divided by scale. The second index runs upward, hence the
						// subtraction from y_. With the example in calculationScale, cell (400,
						// 400) lands exactly at (x_, y_).
						float left = x_ + (y - 400) * size / scale;
						float top = y_ - (x - 400) * size / scale;
						if (mapInfo.buffer[y][x] != 0) {
							if (mapInfo.buffer[y][x] == 1) {
								path1.addRect(left, top, left + preScale, top
										+ preScale, Path.Direction.CCW);
							} else if (mapInfo.buffer[y][x] == 2) {
								path2.addRect(left, top, left + preScale, top
										+ preScale, Path.Direction.CCW);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Path> result) {
			try {
				// The value-1 path goes to path2 and the value-2 path to path3 before the view is
				// told to redraw.
				setPath2(result.get(0));
				setPath3(result.get(1));
				notifyDataChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public CleanMapData(Context context) {
		super(context);
		this.context = context;
		// Decodes the two robot icons and the charging-dock icon into inherited bitmap fields once
		// per instance; cleanTypeNum starts at 1 here, while resetMap sets it to 0.
		mNormal = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.zhujichangtai_dr95);
		mWork = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.dr95_yunxing);
		chargeSolt = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.charge_location);
		cleanTypeNum = 1;
	}

	public TraceInfo getTraceInfo() {
		return traceInfo;
	}

	public void setTraceInfo(TraceInfo traceInfo) {
		this.traceInfo = traceInfo;
		notifyDataChanged();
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

	public boolean isWhite920() {
		return isWhite920;
	}

	public void setWhite920(boolean isWhite920) {
		this.isWhite920 = isWhite920;
	}

	/**
	 * Clears overlays, tracks, spot strings, trace and paths, but keeps mapInfo, the cell bounds,
	 * the captured view size and the scale.
	 */
	public void resetMap() {
		if (vWallAdd != null)
			vWallAdd.clear();
		if (vWallSet != null)
			vWallSet.clear();
		if (mCleanTrack != null)
			mCleanTrack.clear();
		if (mapOutLine != null && !mapOutLine.isEmpty())
			mapOutLine.clear();
		if (saPoint != null && !saPoint.isEmpty())
			saPoint.clear();
		if (null != saList) {
			saList.clear();
		}
		path2 = new Path();
		path3 = new Path();
		traceInfo = null;
		spotPointTempString = null;
		spotPointString = null;
		contiualSweepPoint = null;
		chargePoint = null;
		hasData = false;
		loadMapFinishFlag = false;
		cleanTypeNum = 0;
	}

	/**
	 * 是否配置沿墙清扫点
	 */
	public boolean existSpotPoint() {
		// True when either the temporary or the saved spot string is non-empty.
		return !TextUtils.isEmpty(spotPointTempString)
				|| !TextUtils.isEmpty(spotPointString);
	}

	/**
	 * 清除沿墙清扫点
	 */
	public void cleanSpotPoints() {
		spotPointTempString = null;
		spotPointString = null;
	}

	/**
	 * 获取沿墙清扫临时点
	 */
	public String getSpotTempPoint() {
		return spotPointTempString;
	}

	/**
	 * 是否绘制虚拟墙
	 */
	public boolean hasVWall() {
		if (vWallSet != null && !vWallSet.isEmpty()) {
			return true;
		}
		if (vWallAdd != null && vWallAdd.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置沿墙清扫点
	 */
	public void setSpotPoint(String spotPoint) {
		spotPointString = spotPoint;
	}

	/**
	 * 设置沿墙清扫临时点
	 */
	public void setSpotTempPoint(String spotTempPoint) {
		spotPointTempString = spotTempPoint;
	}

	/**
	 * Scores the eight neighbours of cell (y, x). Neighbours outside the grid stay -1 and are
	 * skipped; a 2 adds 3 and any other non-negative value adds itself. A score below 4 returns 0,
	 * which tells the caller to clear the cell. Example: a single neighbour of 2 scores 3 and the
	 * cell is cleared, while neighbours 1, 1 and 2 score 5 and the cell is kept. The first index
	 * is bounded by info.width and the second by info.height.
	 */
	private byte removeNoise(int y, int x, MapInfo info) {
		byte topleft = -1, left = -1, bottomleft = -1, top = -1, bottom = -1, topright = -1, right = -1, bottomright = -1;
		if ((y - 1 >= 0) && (x - 1 >= 0)) {
			topleft = info.buffer[y - 1][x - 1];
		}
		if (y - 1 >= 0) {
			left = info.buffer[y - 1][x];
		}
		if ((y - 1 >= 0) && (x + 1 < info.height)) {
			bottomleft = info.buffer[y - 1][x + 1];
		}
		if (x - 1 >= 0) {
			top = info.buffer[y][x - 1];
		}
		if (x + 1 < info.height) {
			bottom = info.buffer[y][x + 1];
		}
		if ((y + 1 < info.width) && (x - 1 >= 0)) {
			topright = info.buffer[y + 1][x - 1];
		}
		if (y + 1 < info.width) {
			right = info.buffer[y + 1][x];
		}
		if ((y + 1 < info.width) && (x + 1 < info.height)) {
			bottomright = info.buffer[y + 1][x + 1];
		}
		int score = 0;
		if (topleft >= 0) {
			if (topleft == 2) {
				score += 3;
			} else {
				score += topleft;
			}
		}

		if (left >= 0) {
			if (left == 2) {
				score += 3;
			} else {
				score += left;
			}
		}
		if (bottomleft >= 0) {
			if (bottomleft == 2) {
				score += 3;
			} else {
				score += bottomleft;
			}
		}
		if (top >= 0) {
			if (top == 2) {
				score += 3;
			} else {
				score += top;
			}
		}
		if (bottom >= 0) {
			if (bottom == 2) {
				score += 3;
			} else {
				score += bottom;
			}
		}
		if (topright >= 0) {
			if (topright == 2) {
				score += 3;
			} else {
				score += topright;
			}
		}
		if (right >= 0) {
			if (right == 2) {
				score += 3;
			} else {
				score += right;
			}
		}
		if (bottomright >= 0) {
			if (bottomright == 2) {
				score += 3;
			} else {
				score += bottomright;
			}
		}
		if (score < 4) {
			return 0;
		} else {
			return -1;
		}

	}

	public void reCalculationScale(boolean isWhite) {
		// Notifies listeners only when mapInfoType is 2; in every other case it does nothing.
		if (mapInfoType == 2) {
			notifyRecalculationScale();
		}
	}

	public void calculationLandScale() {
		// Runs only once a view height is known; yMoveDiff is half the gap between
		// ElnolorUtil.getWidth and that height.
		if (mapInfoType == 2 && viewHeight != 0) {
			yMoveDiff = (ElnolorUtil.getWidth(context) - viewHeight) / 2;
		}
	}

	private void calculationScale(MapInfo info) {
		// Noise is cleared in place during the scan, so a cell cleared earlier counts as 0 for
		// neighbours checked later. hasData becomes true only if some nonzero cell survives.
		for (int y = 0; y < info.width; y++) {
			for (int x = 0; x < info.height; x++) {
				if (info.buffer[y][x] != 0) {
					if (removeNoise(y, x, info) == 0) {
						info.buffer[y][x] = 0;
					}
				}
				if (info.buffer[y][x] != 0) {
					minX = Math.min(minX, y);
					minY = Math.min(minY, x);
					maxX = Math.max(maxX, y);
					maxY = Math.max(maxY, x);
					setHasData(true);
				}
			}
		}

		float newViewWidth = 0f, newViewHeight = 0f;

		newViewWidth = mapView.getWidth();

		newViewHeight = mapView.getHeight();
		if (viewWidth == 0f || viewHeight == 0f) {
			viewWidth = newViewWidth;
			viewHeight = newViewHeight;
		} else {
			newViewWidth = viewWidth;
			newViewHeight = viewHeight;
		}

		// Both spans reduce to (max - min) * 50 map units, since the -20000 terms cancel.
		float scaleX = (maxX * 50 - 20000) - (minX * 50 - 20000);
		float scaleY = (maxY * 50 - 20000) - (minY * 50 - 20000);
		float reX, reY;
		// The axis that fills the view first sets scale in map units per pixel, leaving a 30-pixel
		// margin. Example: a 1000 by 800 view with spans of 2000 by 2000 takes this branch, so
		// scale = 2000 / 770, about 2.6, and preScale is about 19.25.
		if (newViewWidth / newViewHeight > scaleX / scaleY) {
			// 屏幕长宽比大于实际长宽比
			scale = scaleY / (newViewHeight - 30);
		} else {
			scale = scaleX / (newViewWidth - 30);
		}
		reX = (minX * 50 - 20000 + (scaleX / 2)) / scale;
		reY = (minY * 50 - 20000 + (scaleY / 2)) / scale;
		// x_ and y_ put the centre of the bounding box at the centre of the view. Continuing the
		// example with minX = 380, reX = (19000 - 20000 + 1000) / scale = 0, so x_ = 500.
		x_ = newViewWidth / 2f - reX;
		y_ = newViewHeight / 2f + reY;
		preScale = 50f / scale;
		LogUtil.e("CleanMapData", " cleanMapData.scale =" + scale);
		
		LogUtil.e("CleanMapData", " cleanMapData.preScale =" + preScale);
		LogUtil.e("CleanMapData", " viewWidth =" + newViewWidth
				+ " viewHeight =" + newViewHeight);
		LogUtil.e("CleanMapData", " cleanMapData hasdata =" + isHasData());
		
		LogUtil.e("scale", " x_ =" + x_ + " y_=" + y_);
		notifyRecalculationScale();
	}

	public void setPath2(Path path) {
		path2 = path;
	}

	public void setPath3(Path path) {
		path3 = path;
	}

	@Override
	public boolean onReceive(ResponseXmlData responseXmlData) {
		return super.onReceive(responseXmlData);
	}

}
