/*
 * Renders a cleaning map held in a CleanMapData object as an Android View and turns touches into
 * edits of that map. onDraw chooses between two pipelines with isGridMap(). Grid maps pan and zoom
 * the whole canvas through moveX, moveY and mScaleFactor. Other maps convert every point with
 * scale, startScale and the x_/y_ offsets. onTouchEvent feeds a ScaleGestureDetector and then a
 * MODE state machine that handles panning, pinching, dragging route nodes, drawing virtual walls,
 * picking areas and placing a spot marker. Edits go out through OnMapChangeListener and the other
 * listener interfaces, and device commands go through the hosting BaseActivity. setMapData must
 * run before the first draw or touch, because most methods dereference cleanMapData without a null
 * check.
 */
package com.elnolor.ecosphere.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.model.CleanMapData;
import com.elnolor.ecosphere.anbot.model.DeebotPoint;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.VirtualWall;
import com.elnolor.ecosphere.anbot.model.WifiArea;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.util.ElnolorUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.lib_iot_client.robot.TraceInfo;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Registers itself for both CleanMapData callbacks in setMapData: a refresh triggers a redraw, and
 * a recalculation copies scale and offsets from the data.
 */
public class DeebotGridMap extends View implements BaseMapData.OnRefreshListener,
		BaseMapData.RecalculationScaleListener {
	/**
	 * Touch state shared by the touch handlers. DOWN is set on every first finger and becomes DRAG
	 * once the finger moves more than 30 raw pixels. ZOOM is set by a second finger. DRAGPOINT
	 * moves a route node and DRAGOBSTACLE stretches or reshapes a virtual wall. onTouchUp always
	 * returns the state to NONE.
	 */
	private static enum MODE {
		NONE ,
		DRAG ,
		ZOOM ,
		DOWN,
		DRAGPOINT,
		DRAGOBSTACLE,
		SPOTPOINT
	}
	/**
	 * AIRCLEAN makes resetUpdatePoint edit airCleanLinePoints instead of linePoints and stops
	 * drawLines from drawing the end-of-route marker. AREACHOOSE makes drawClean draw nothing.
	 */
	public static enum MAPTYPE{
		AIRCLEAN,
		OTHER,
		CLENA,
		AREACHOOSE
	}

	/**
	 * Map units per screen pixel on the non-grid pipeline: calculationScale divides the outline
	 * size by the view size. Zero means not fitted yet, and onMeasure and reset() set it back to
	 * zero so the next draw refits the map.
	 */
	float scale = 0;
	float x_, y_;
	/**
	 * The scale found when the map was first fitted. Zoom is clamped relative to it, and icon
	 * sizes multiply by minScale * startScale / scale so they grow as the user zooms in.
	 */
	float minScale = 10;
	/**
	 * Pinch ratio of the non-grid gesture in progress. Every coordinate conversion divides scale
	 * by it, and onPointerUp folds it into scale and resets it to 1.
	 */
	private float startScale = 1.0f;
	/**
	 * Finger distance when the second pointer went down. ZOOM moves divide the current distance by
	 * it.
	 */
	private float startLength;
	private boolean canSelectArea = false;
	private boolean showWifiArea = false;
	private boolean isLandScape;
	/**
	 * ARGB fill colours for areas, picked by getAreaColor with area_id modulo the array length.
	 */
	private int[] areaColors = new int[] { 1728044278, 1728051410, 1726283481,
			1725690622, 1728042953, 1727980484, 1727005745, 1728029089,
			1721749503 };
	/**
	 * Index 0 fills Wi-Fi areas whose getQ() is 1; index 1 fills all the others.
	 */
	private int[] wifiColors = new int[]{866111487, 872391073};
	/**
	 * Cleared by closeZoom; after that every touch falls through to View's default handling.
	 */
	private boolean canTouch = true;
	public MAPTYPE mapType = MAPTYPE.OTHER;
	private CleanMapData cleanMapData;
	/**
	 * When true, a first-finger touch places or queries the spot marker, and drawArea repaints
	 * areas in the background grey.
	 */
	public boolean canSpotClean = false;
	private boolean isAppointMode;

	private String tag = "DeebotGridMap";
	Paint mPaint;
	/**
	 * Canvas clip captured by scaleMap after the pan and zoom. Grid touches are mapped into canvas
	 * space as event / mScaleFactor + clip origin, so it is null until the first grid draw.
	 */
	private Rect clipBounds_canvas;
	public DeebotGridMap(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		init();
	}

	public DeebotGridMap(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only this constructor switches to a software layer, and only on SDK levels strictly between
	 * the two GlobalVariables constants. Views inflated from XML go through the other constructors
	 * and keep their default layer.
	 */
	public DeebotGridMap(Context context) {
		this(context, null);
		if (android.os.Build.VERSION.SDK_INT > GlobalVariables.ANDROID5SYSTENLEVEL
				&& android.os.Build.VERSION.SDK_INT < GlobalVariables.ANDROID7SYSTENLEVEL) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Called by CleanMapData when its contents change. postInvalidate is safe to call off the UI
	 * thread, and a hidden view skips the redraw.
	 */
	@Override
	public void onRefreshListener() {
		if (getVisibility() == View.VISIBLE) {
			postInvalidate();
		}
	}

	/**
	 * Both listeners are added on the given object. Replacing the data with another object does
	 * not unregister this view from the previous one.
	 */
	public void setMapData(CleanMapData mapData) {
		this.cleanMapData = mapData;
		mapData.addOnRefreshListener(this);
		mapData.addRecalculationScaleListener(this);
	}

	public CleanMapData getMapData() {
		return cleanMapData;
	}

	/**
	 * Runs at the start of each non-grid draw so cleanMapData holds the same offsets and scale as
	 * the view.
	 */
	protected void setX_YCoordinate() {
		if (cleanMapData != null)
			cleanMapData.setX_YCoordinate(x_, y_, scale, startScale);
	}

	/**
	 * Decodes every bitmap the draw methods use from the start. workNodeBg is not decoded here; it
	 * is loaded lazily by setSelectWorkNode, setAirCleanPointEnable, changeAirCleanPointEnable and
	 * setSpotPurify. mNormal's width feeds anbotScale, so it must be decoded before any scale is
	 * calculated.
	 */
	private void init() {
		scale = 0;
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(5f);
		mPaint.setStyle(Paint.Style.STROKE);
		// Half the difference between screen height and width. resetScaleMapData uses it as the
		// horizontal landscape shift, and scaleMap moves the zoom pivot back by the same amount.
		xMoveDiff = Math.abs(ElnolorUtil.getHeight(getContext())
				- ElnolorUtil.getWidth(getContext())) / 2;
		// Three device types share the same normal and working bitmaps; any other type gets the
		// default pair.
		if (MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.Deepo9) {
			mNormal = BitmapFactory.decodeResource(getResources(),
					R.drawable.zhujichangtai_dr95);
			mWork = BitmapFactory.decodeResource(getResources(), R.drawable.dr95_yunxing);
		}else if (MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.DR96) {
			mNormal = BitmapFactory.decodeResource(getResources(),
					R.drawable.zhujichangtai_dr95);
			mWork = BitmapFactory.decodeResource(getResources(), R.drawable.dr95_yunxing);
		}
		else if (MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.DR98) {
			mNormal = BitmapFactory.decodeResource(getResources(),
					R.drawable.zhujichangtai_dr95);
			mWork = BitmapFactory.decodeResource(getResources(), R.drawable.dr95_yunxing);
		}
		else {
			mNormal = BitmapFactory.decodeResource(getResources(),
					R.drawable.zhujichangtai);
			mWork = BitmapFactory.decodeResource(getResources(), R.drawable.zhujigongzuoshi);
		}
		mAreaNomal = BitmapFactory.decodeResource(getResources(), R.drawable.quyu_weixuan);
		mAreaSelect = BitmapFactory.decodeResource(getResources(), R.drawable.quyu_xuanze);
		chargeSolt = BitmapFactory.decodeResource(getResources(), R.drawable.charge_location);
		workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
		workNodeDelete = BitmapFactory.decodeResource(getResources(), R.drawable.delete_work_node);
		workNodeConfim = BitmapFactory.decodeResource(getResources(), R.drawable.confim_work_node);
		
		continualSweepSolt = BitmapFactory.decodeResource(getResources(), R.drawable.sweep_wait_point);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dingdian_qingsao);
		
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The scale detector sees every event first, so mScaleFactor keeps updating even while the
	 * MODE machine handles the same pointers. Grid maps take the overloads with an int argument
	 * and other maps take the single-argument ones. Returns true to consume the whole gesture when
	 * touches are enabled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canTouch) {
			mScaleDetector.onTouchEvent(event);
			// ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for
			// any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				LogUtil.e(tag, "MotionEvent.ACTION_DOWN");
				if (isGridMap()) {
					onTouchDown(event, 0);
				} else {
					onTouchDown(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				LogUtil.e(tag, "MotionEvent.ACTION_UP");
				if (isGridMap()) {
					onTouchUp(event, 0);
				} else {
					onTouchUp(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				LogUtil.e(tag, "MotionEvent.ACTION_POINTER_DOWN");
				if (isGridMap()) {
					onPointerDown(event, 0);
				} else {
					onPointerDown(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				LogUtil.e(tag, "MotionEvent.ACTION_POINTER_UP");
				if (isGridMap()) {
					onPointerUp(event, 0);
				} else {
					onPointerUp(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				LogUtil.e(tag, "MotionEvent.ACTION_MOVE");
				if (isGridMap()) {
					onTouchMove(event, 0);
				} else {
					onTouchMove(event);
				}
				break;
			}
		} else {
			return super.onTouchEvent(event);
		}
		return true;
	}
	/**
	 * The grid variant shares the non-grid down logic; the grid differences live inside it as
	 * isGridMap() checks.
	 */
	protected void onTouchDown(MotionEvent event, int touches) {
		onTouchDown(event);
	}
	/**
	 * Records the raw position so onTouchMove can measure the drag threshold. Then it runs one of
	 * three flows: route-node editing when changeWorkNode is set, wall drawing when setObstacle or
	 * setObstacleLine is set, and spot placement when canSpotClean is set. Wall drawing either
	 * returns early or falls through to the spot flow.
	 */
	void onTouchDown(MotionEvent event) {
		LogUtil.e(tag, "onTouchDown");
		mode = MODE.DOWN;
		current_x = (int) event.getRawX();
		current_y = (int) event.getRawY();
		
		if (!setObstacle && !setObstacleLine) {
			if (changeWorkNode) {
				// Half the node icon width serves as the hit radius around nodes and around route
				// segments.
				int size = workCenter.getWidth() / 2;
				touchPoint = null;
				// Try to grab an existing route node first
				for (int index = 1; index < drawLine.size(); index++) {
					// The loop starts at 1, so the first node of drawLine can never be grabbed.
					// updatePoint keeps a copy of the node's original position so resetUpdatePoint
					// can find the same node in linePoints with equals after touchPoint has moved.
					Point point = drawLine.get(index);
					float touch_x = point.getX(x_, scale / startScale);
					float touch_y = point.getY(y_, scale / startScale);
					RectF rectF = new RectF(touch_x - size, touch_y - size,
							touch_x + size, touch_y + size);
					if (rectF.contains(event.getX(), event.getY())) {
						touchPoint = point;
						updatePoint = Point.createNewPoint(point);
						break;
					}
				}
				// Otherwise insert a new node on the touched route segment
				if (touchPoint == null) {
					// A hit on the segment between index-1 and index creates a new node. Its
					// position is converted back to map units by subtracting x_ and multiplying by
					// scale / startScale.
					for (int index = 1; index < drawLine.size(); index++) {
						Point currentPoint = drawLine.get(index);
						Point prePoint = drawLine.get(index - 1);
						if (isOnLine(size, event, currentPoint, prePoint)) {
							addIndex = index;
							touchPoint = new Point((int) ((event.getX() - x_) * (scale / startScale)),
									(int) ((event.getY() - y_) * (scale / startScale)));
							break;
						}
					}
				}
				if (touchPoint != null) {
					// A node may be edited only if it is closer to the route's last point than the
					// robot is. For example, with the robot 500 map units from the end, a node 300
					// units from the end is dragged, while one 700 units away is rejected and the
					// edit state is cleared.
					Point lastPoint = drawLine.get(drawLine.size() - 1);
					if (getPointDistance(touchPoint, lastPoint) < getPointDistance(cleanMapData.deebotPoint, lastPoint)) {
						mode = MODE.DRAGPOINT;
						if (addIndex > 0) {
							// A new node is inserted into drawLine only. resetUpdatePoint later
							// inserts it into linePoints between the nodes now at addIndex - 1 and
							// addIndex + 1.
							drawLine.add(addIndex, touchPoint);
						}
						return;
					}
				}
				// Reached on a miss or a rejected node, so the coming up event finds nothing to
				// commit.
				touchPoint = null;
				addIndex = -1;
				updatePoint = null;
			}
		} else {
			LogUtil.e(tag, "onTouchDown setObstacle setObstacleLine=" + setObstacle + "-" + setObstacleLine);
			// Wall mode. The mode stays NONE while the pending wall's buttons and corners are
			// tested; it becomes DRAGOBSTACLE only when a corner is grabbed or a new wall starts.
			mode = MODE.NONE;
				int size = workCenter.getWidth() / 2;
				touchPoint = null;
				if (isGridMap()) {
					// Maps a screen touch into canvas space. For example, with mScaleFactor 2 and
					// clip left 100, a touch at x 300 becomes 250.
					float touch_x = (event.getX() / mScaleFactor) + clipBounds_canvas.left;
					float touch_y = (event.getY() / mScaleFactor)+ clipBounds_canvas.top;
					startX = touch_x;
					startY = touch_y;
				} else {
					startX = event.getX();
					startY = event.getY();
				}
				// The last entry of vWallAdd with addTime 0 is the pending, unsaved wall. Its
				// confirm and delete buttons sit beside its midpoint.
				if (cleanMapData.vWallAdd != null
						&& cleanMapData.vWallAdd.size() > 0) {
					VirtualWall virtualWall = cleanMapData.vWallAdd
							.get(cleanMapData.vWallAdd.size() - 1);
					if (virtualWall.getAddTime() == 0) {
						List<Point> points = virtualWall.getPoints();
						RectF saveRect = getVWallConfim(virtualWall);
						// Confirm tapped. An illegal wall is discarded with a toast. Otherwise the
						// wall is reported as a rectangle when it has more than 2 points and as a
						// line when it has fewer, and stamping addTime marks it as saved.
						if (saveRect.contains(startX, startY)) {
							if (!judgeVWallisLegal()) {
								removeUnAddVWall();
								setDelVWall(false);
								showToast(getContext().getString(
										R.string.map_fanWei_xuNiQiang));
								return;
							}
							// Without a listener the wall stays pending, and the tap falls through
							// to the corner test below.
							if (onMapChangeListener != null) {
								if (virtualWall.getPoints().size() > 2) {
									onMapChangeListener.changePoint(
											getObstacleStrings(points), ""
													+ virtualWall.getVid(),
											OPT.ADD,
											CHANGETYPE.RECTANGLEVW);
								} else {
									onMapChangeListener.changePoint(
											getObstacleStrings(points), ""
													+ virtualWall.getVid(),
											OPT.ADD,
											CHANGETYPE.LINEARVW);
								}
								virtualWall
										.setAddTime(System.currentTimeMillis());
								return;
							}
						} else {
							RectF rectF = getVWallDelete(virtualWall);
							if (rectF.contains(startX, startY)) {
								// Delete tapped. The pending wall is dropped and reported as DEL
								// with an empty id, because the device never received it.
								cleanMapData.vWallAdd.remove(virtualWall);
								if (virtualWall != null
										&& virtualWall.getPoints().size() > 2) {
									onMapChangeListener.changePoint(
											getObstacleStrings(virtualWall
													.getPoints()), "",
											OPT.DEL, CHANGETYPE.RECTANGLEVW);
								} else {
									onMapChangeListener.changePoint(
											getObstacleStrings(virtualWall
													.getPoints()), "",
											OPT.DEL, CHANGETYPE.LINEARVW);
								}
								postInvalidate();
								return;
							}
						}
						// Corners are tested in screen space, with y mirrored on grid maps,
						// against the same rects drawVirtualWall draws the handles in. A grabbed
						// corner becomes touchPoint, and later moves reshape just that corner.
						for (Point point : points) {
							float touch_x = point.getX(x_, scale / startScale);
							float touch_y = point.getY(y_, scale / startScale);
							if (isGridMap()) {
								touch_y = point.getMirrorY(y_, scale / startScale);
							} else {
								touch_y = point.getY(y_, scale / startScale);
							}
							RectF rectF = new RectF(touch_x - size, touch_y
									- size, touch_x + size, touch_y + size);
							if (rectF.contains(startX, startY)) {
								touchPoint = point;
								mode = MODE.DRAGOBSTACLE;
								return;
							}
						}
						// Any other tap while a wall is pending does nothing, so no second wall
						// can start until the first is confirmed or deleted.
						return;
					}
				}
				// No pending wall: move events will stretch a new wall from startX/startY through
				// resetObstaclePoint.
				mode = MODE.DRAGOBSTACLE;
		} 
		// A spot must fall inside an area polygon on grid maps, or inside the first outline
		// polygon on other maps, or a toast rejects it. On a grid map with no areas, any touch is
		// accepted.
		if (canSpotClean) {
			Point touchTempPoint = null;
			if (isGridMap()) {
				float touch_x = (event.getX() / mScaleFactor) + clipBounds_canvas.left;
				float touch_y = (event.getY() / mScaleFactor)+ clipBounds_canvas.top;
				if (cleanMapData!=null) {
					if(cleanMapData.saPoint != null && !cleanMapData.saPoint.isEmpty()){
						boolean contentPoint = false;
						for (Integer area_id : cleanMapData.saPoint.keySet()) {
							AreaPoint alreadyAreaPoints = cleanMapData.saPoint.get(area_id);
							if (alreadyAreaPoints != null) {
								if (alreadyAreaPoints.getPoints() != null&& alreadyAreaPoints.getPoints().size() > 0) {
									contentPoint = isContentPoint(getPath(alreadyAreaPoints.getPoints()), (int)touch_x, (int)touch_y);
									if (contentPoint) {
										break;
									}
								}
							}
						}
						if (!contentPoint) {
							Toast.makeText(getContext(), getContext().getString(R.string.map_nei_dingDian), 1).show();
							return;
						}
					}
				}
				// Grid maps store y negated, matching getMirrorY when drawing. For example, canvas
				// y 150 with y_ 100 and a ratio of 2 is stored as -100.
				int touchX = (int) ((touch_x - x_) * (scale / startScale));
				int touchY = (int) -((touch_y - y_) * (scale / startScale));
				touchTempPoint = new Point(touchX,touchY);
			}else {
				if (cleanMapData.pointlists == null || cleanMapData.pointlists.size() == 0) {
					Toast.makeText(getContext(), getContext().getString(R.string.map_nei_dingDian), 1).show();
					return;
				}
				boolean isPoint = isContentPoint(getPath(cleanMapData.pointlists.get(0)), (int) event.getX(),
						(int) event.getY());
				if (!isPoint) {
					Toast.makeText(getContext(), getContext().getString(R.string.map_nei_dingDian), 1).show();
					return;
				}
				touchTempPoint = new Point((int)((event.getX() - x_) * (scale / startScale)),(int)((event.getY() - y_) * (scale / startScale)));
			}
			
			LogUtil.d(tag, "touchTempPoint =" + touchTempPoint.toString());
			LogUtil.d(tag, "spotPointTempString =" + cleanMapData.spotPointTempString +", spotPointString="+cleanMapData.spotPointString);
			// spotPointTempString is the unconfirmed marker and spotPointString the saved one. The
			// temporary marker takes priority. Tapping the marker that would be shown opens the
			// delete dialog; tapping elsewhere replaces the temporary marker with the new point.
			if (TextUtils.isEmpty(cleanMapData.spotPointTempString)) {
				if (!TextUtils.isEmpty(cleanMapData.spotPointString)) {
					// Grid strings are stored as x,y and others as y,x, and the swaps below undo
					// that. For example, a grid "120,-40" becomes Point(120,-40), and a non-grid
					// "40,120" becomes Point(120,40).
					String[] tempString = cleanMapData.spotPointString.split(",");
					int touch_x = Integer.parseInt(tempString[1].trim());
					int touch_y = Integer.parseInt(tempString[0].trim());
					if (!isGridMap()) {
						touch_x = Integer.parseInt(tempString[0].trim());
						touch_y = Integer.parseInt(tempString[1].trim());
					}
					Point markerPoint = new Point(touch_y, touch_x);
					float markerX = markerPoint.getX(x_, scale / startScale);
					float markerY = 0;
					if (isGridMap()) {
						markerY = markerPoint.getMirrorY(y_, scale / startScale);
					} else {
						markerY = markerPoint.getY(y_, scale / startScale);
					}
					float newWidth = bitmap.getWidth() / 2;
					float newHeight = bitmap.getHeight() / 2;

					LogUtil.d(tag,"RectF ="+ (markerX - newWidth) +","+ (markerY - newHeight * 2)+"-"+(markerX + newWidth)+","+ (markerY));
					// The hit rect covers the unscaled marker bitmap, horizontally centred, with
					// its bottom edge on the marker point.
					RectF rectF = new RectF(markerX - newWidth, markerY - newHeight * 2, markerX + newWidth, markerY);
					if (isGridMap()) {
						if (rectF.contains((event.getX() / mScaleFactor) + clipBounds_canvas.left,(event.getY() / mScaleFactor)+ clipBounds_canvas.top)) {
							showExistSpotPoint();
							
						} else {
							if (isGridMap()) {
								cleanMapData.spotPointTempString = touchTempPoint.getX() + "," + touchTempPoint.getY();
							} else {
								cleanMapData.spotPointTempString = touchTempPoint.getY() + "," + touchTempPoint.getX();
							}
						}
					} else {
						if (rectF.contains(
								event.getX(),
								event.getY())) {
							showExistSpotPoint();
							
						} else {
							if (isGridMap()) {
								cleanMapData.spotPointTempString = touchTempPoint.getX() + "," + touchTempPoint.getY();
							} else {
								cleanMapData.spotPointTempString = touchTempPoint.getY() + "," + touchTempPoint.getX();
							}
						}
					}
					
				} else {
					if (isGridMap()) {
						cleanMapData.spotPointTempString = touchTempPoint.getX() + "," + touchTempPoint.getY();
					} else {
						cleanMapData.spotPointTempString = touchTempPoint.getY() + "," + touchTempPoint.getX();
					}
				}
			} else {
				// The temporary string is parsed with the same axis swap used for the saved one.
				String[] tempString = cleanMapData.spotPointTempString.split(",");

				int touch_x = Integer.parseInt(tempString[1].trim());
				int touch_y = Integer.parseInt(tempString[0].trim());
				if (!isGridMap()) {
					touch_x = Integer.parseInt(tempString[0].trim());
					touch_y = Integer.parseInt(tempString[1].trim());
				}
				Point markerPoint = new Point(touch_y, touch_x);
				float markerX = markerPoint.getX(x_, scale / startScale);
				float markerY = 0;
				if (isGridMap()) {
					markerY = markerPoint.getMirrorY(y_, scale / startScale);
				} else {
					markerY = markerPoint.getY(y_, scale / startScale);
				}
				float newWidth = bitmap.getWidth() / 2;
				float newHeight = bitmap.getHeight() / 2;

				RectF rectF = new RectF(markerX - newWidth, markerY
						- newHeight * 2, markerX + newWidth, markerY);
				if (isGridMap()) {
					if (rectF.contains(
							(event.getX() / mScaleFactor) + clipBounds_canvas.left,
							(event .getY() / mScaleFactor)+ clipBounds_canvas.top)) {
						showExistSpotPoint();
					} else {
						if (isGridMap()) {
							cleanMapData.spotPointTempString = touchTempPoint.getX() + "," + touchTempPoint.getY();
						} else {
							cleanMapData.spotPointTempString = touchTempPoint.getY() + "," + touchTempPoint.getX();
						}
					}
				} else {
					if (rectF.contains(
							event.getX(),
							event.getY())) {
						showExistSpotPoint();
					} else {
						if (isGridMap()) {
							cleanMapData.spotPointTempString = touchTempPoint.getX() + "," + touchTempPoint.getY();
						} else {
							cleanMapData.spotPointTempString = touchTempPoint.getY() + "," + touchTempPoint.getX();
						}
					}
				}
			}
			
			
			// Tells the listener whether any spot, temporary or saved, now exists.
			if (select_DingDian!=null) {
				select_DingDian.is_XianShi(!TextUtils.isEmpty(cleanMapData.spotPointTempString)||!TextUtils.isEmpty(cleanMapData.spotPointString));
			}
			
			postInvalidate();
		}
	}

	/**
	 * Only one dialog is shown at a time. Yes clears the temporary marker if there is one.
	 * Otherwise it sends a removal command for the saved marker and clears it locally.
	 */
	private void showExistSpotPoint() {
		if (dialog_dingDian_qingSao != null && dialog_dingDian_qingSao.isShowing()) {
			return;
		}
		dialog_dingDian_qingSao = new AlertDialog.Builder(getContext())
				.setTitle(getContext().getString(R.string.delete_dingDian_WeiZhi))
				.setPositiveButton(getContext().getString(R.string.str_yes),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (TextUtils.isEmpty(cleanMapData.spotPointTempString)&&!TextUtils.isEmpty(cleanMapData.spotPointString)) {
									Document spotDoc = new DeviceInfoDocument("",4).doc;
									sendCommand(spotDoc);
									cleanMapData.spotPointString = null;
								} else if(!TextUtils.isEmpty(cleanMapData.spotPointTempString)){
									cleanMapData.spotPointTempString = null;
								}
								if (select_DingDian!=null) {
									select_DingDian.is_XianShi(!TextUtils.isEmpty(cleanMapData.spotPointTempString)||!TextUtils.isEmpty(cleanMapData.spotPointString));
								}
								
								postInvalidate();
							}
						})
				.setNegativeButton(getContext().getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		dialog_dingDian_qingSao.show();
	}

	/**
	 * Only 4-point (rectangular) walls can contain a point. x and y are screen coordinates,
	 * because getPath converts the wall to screen space.
	 */
	public boolean isPointInVWall(int x, int y) {
		if (cleanMapData.vWallSet == null || cleanMapData.vWallSet.isEmpty()) {
			return false;
		}
		for (Integer key : cleanMapData.vWallSet.keySet()) {
			VirtualWall virtualWall = cleanMapData.vWallSet.get(key);
			if (virtualWall.getPoints().size() == 4) {
				boolean isPoint = isContentPoint(
						getPath(virtualWall.getPoints()), x, y);
				if (isPoint) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks the first outline polygon and returns the touch converted to map units when it lies
	 * within size pixels of any edge, or null otherwise.
	 */
	public Point getPointOnMapLine(int size, MotionEvent event){
			List<Point> pointlists = cleanMapData.pointlists.get(0);
			for (int index = 1; index < pointlists.size(); index++) {
				Point currentPoint = pointlists.get(index);
				float currentPointX = currentPoint.getX(x_, scale / startScale);
				float currentPointY = currentPoint.getY(y_, scale / startScale);

				Point prePoint = pointlists.get(index - 1);
				float preX = prePoint.getX(x_, scale / startScale);
				float preY = prePoint.getY(y_, scale / startScale);
				// Slope of the segment in screen space. A vertical segment divides by zero and
				// gives infinity, so the test below switches to horizontal distance in that case.
				float k = (preY - currentPointY) / (preX - currentPointX);
				// Both coordinates must lie in the segment's bounding box widened by size, which
				// keeps hits beyond the segment's ends out.
				boolean flagX = betweenPoint(event.getX(), currentPointX, preX,
						size);
				boolean flagY = betweenPoint(event.getY(), currentPointY, preY,
						size);

				if (flagX && flagY) {
					// Vertical offset between the touch and the line. Dividing its square by k*k +
					// 1 gives the squared perpendicular distance; for example, k 1 and a 10 px
					// offset give about 7.07 px.
					float distance = (event.getX() - currentPointX) * k + currentPointY
							- event.getY();

					if ((preX == currentPointX ? Math.abs(event.getX() - currentPointX) : Math.sqrt(distance * distance / (k * k + 1))) < size) {
						return new Point((int) ((event.getX() - x_)* (scale / startScale)),
								(int) ((event.getY() - y_) * (scale / startScale)));
					}
				}
			}
		return null;
	}
	
	/**
	 * Same hit test as getPointOnMapLine, for one segment given in map units. Its result decides
	 * where onTouchDown inserts a new route node.
	 */
	public boolean isOnLine(int size, MotionEvent event, Point currentPoint,
			Point prePoint ) {

		float currentPointX = currentPoint.getX(x_, scale / startScale);
		float currentPointY = currentPoint.getY(y_, scale / startScale);

		float preX = prePoint.getX(x_, scale / startScale);
		float preY = prePoint.getY(y_, scale / startScale);
		float k = (preY - currentPointY) / (preX - currentPointX);
		boolean flagX = betweenPoint(event.getX(), currentPointX, preX, size);
		boolean flagY = betweenPoint(event.getY(), currentPointY, preY, size);

		if (flagX && flagY) {
			// perpendicular distance from the touch to the segment's line
			float distance = (event.getX() - currentPointX) * k + currentPointY
					- event.getY();
			// For a vertical segment the distance is just the horizontal gap. For example, a touch
			// 4 px right of a segment at x 100 hits when size is 8.
			if ((preX == currentPointX ? Math.abs(event.getX() - currentPointX) : Math.sqrt(distance * distance / (k * k + 1))) < size) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Euclidean distance in map units. The squares are computed in int, so coordinate differences
	 * must stay below 46341 to avoid wrapping.
	 */
	float getPointDistance(Point source, Point reference) {
		int d_x = source.getX() - reference.getX();
		int d_y = source.getY() - reference.getY();
		return (float) Math.sqrt(d_x * d_x + d_y * d_y);
	}

	/**
	 * Multiplies the previous gesture's ratio into preStartScale, so the ZOOM clamp in onTouchMove
	 * limits the accumulated product and not just this pinch.
	 */
	protected void onPointerDown(MotionEvent event,
			int touches) {
		mode = MODE.ZOOM;
		preStartScale*=startGridScale;
		startLength = getDistance(event);
	}
	void onPointerDown(MotionEvent event) {
		mode = MODE.ZOOM;
		startLength = getDistance(event);
	}
	/**
	 * Commits the pinch: scale 20 with startScale 2 becomes scale 10 with startScale 1. The ratio
	 * stays 10, so nothing on screen jumps.
	 */
	void onPointerUp(MotionEvent event) {
		scale = scale / startScale;
		startScale = 1.0f;
		mode = MODE.NONE;
	}
	/**
	 * Grid zoom lives in mScaleFactor, which the scale detector keeps, so only the mode is reset
	 * here.
	 */
	protected void onPointerUp(MotionEvent event, int touches) {
		mode = MODE.NONE;
	}
	
	private float startX, startY;
	private float endX, endY;
	private int keepTimes = 0;
	private List<Point> spotPoints;
	
	
	/**
	 * Returns 0 when the event has no second pointer: getX(1) throws before x is assigned and the
	 * exception is caught.
	 */
	float getDistance(MotionEvent event) {
		float x = 0, y = 0;
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return (float) Math.sqrt(x * x + y * y);
	}

	protected void onTouchUp(MotionEvent event, int touches) {
		onTouchUp(event);
	}
	/**
	 * Only a tap, a DOWN that never became DRAG, selects areas, places work nodes or deletes
	 * walls. Drag modes commit their result instead. Every path ends with the mode back at NONE.
	 */
	void onTouchUp(MotionEvent event) {
		if (mode == MODE.DOWN) {
			if (canSelectArea) {
				// The first area containing the tap wins. GlobalVariables.is_quyu_updata_name
				// chooses between renaming the area and toggling its selection.
				for (Integer area_id : cleanMapData.saPoint.keySet()) {
					List<Point> pointList = cleanMapData.saPoint.get(area_id).getPoints();
					Path path = getPath(pointList);
					int touch_x =0 ,touch_y = 0;
					if (isGridMap()) {
						touch_x = (int) ((event.getX() / mScaleFactor) + clipBounds_canvas.left);
						touch_y = (int) ((event.getY() / mScaleFactor)+ clipBounds_canvas.top);
					}else {
						touch_x = (int) event.getX();
						touch_y = (int) event.getY();
					}
					if (isContentPoint(path, touch_x, touch_y)) {
						if (GlobalVariables.is_quyu_updata_name) {
							View inflate = LayoutInflater.from(getContext()).inflate(R.layout.buju_list, null);
							EditText edt = (EditText) inflate.findViewById(R.id.edt);
							// rejects surrogate pairs and symbols such as emoji
							InputFilter filter = new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
										int dstart, int dend) {
									// Returning an empty string rejects the whole inserted chunk;
									// returning null keeps the input unchanged.
									for (int i = start; i < end; i++) {
										int type = Character.getType(source.charAt(i));
										if (type == Character.SURROGATE
												|| type == Character.OTHER_SYMBOL) {
											return "";
										}
									}
									return null;
								}
							};
							edt.setFilters(new InputFilter[] { filter });
							AlertDialog alertDialog = new AlertDialog.Builder(getContext())
									.setTitle(getContext().getString(R.string.quYu_update_name))
									.setView(inflate)
									.setPositiveButton(getContext().getString(R.string.str_yes),
											new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Empty input gets a toast, and a name already used by
											// any area is rejected. area_id is the enclosing
											// loop's variable, captured for the area that was
											// tapped. RenameMap3 is built twice, once to send and
											// once to log.
											String input_text = edt.getText().toString().trim();
											if (input_text != null && !"".equals(input_text)) {
												for (Integer area_id : cleanMapData.saPoint.keySet()) {
													String existName = cleanMapData.saPoint.get(area_id).getName();
													if (!TextUtils.isEmpty(existName) && input_text.equals(existName)) {
														Toast.makeText(getContext(), getContext().getString(R.string.quYu_name_chongFu), 1).show();
														return;
													}
												}
												String msid = cleanMapData.saPoint.get(area_id).getMsid();

												String mapId = cleanMapData.saPoint.get(area_id).getMapId() + "";
												sendCommand(DeviceInfoDocument.RenameMap3(GlobalVariables.quyu_updata_name, msid, mapId,input_text));
												LogUtil.e(tag,toStringFromDoc(DeviceInfoDocument.RenameMap3(GlobalVariables.quyu_updata_name, msid, mapId,input_text)));
											} else {
												Toast.makeText(getContext(), getContext().getString(R.string.chongMingMingName), 1).show();
											}
										}
									})
									.setNegativeButton(getContext().getString(R.string.cancel),
											new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
							alertDialog.show();
					 	} else {
							AreaPoint areaPoint = cleanMapData.saPoint.get(area_id);
							// Deselecting a selected area during area cleaning (cleanType 2) while
							// the robot stands inside it asks for confirmation first. All other
							// taps toggle at once.
							if (!isAppointMode && areaPoint.isSelect()
									&& cleanMapData.cleanType == 2) {
								if (isContentPoint(path,cleanMapData.deebotPoint)) {
									showAreaChangeDialog(areaPoint);
								} else {
									areaPoint.changeSelect();
									postInvalidate();
								}
							} else {
								areaPoint.changeSelect();
								postInvalidate();
							}
							// The listener receives the selected ids as getlastAreaSelect collects
							// them at this moment.
							if (selectAreaLister != null) {
								selectAreaLister.getCount(getlastAreaSelect());
							}
						}
						break;
					}
				}
			}
			// With no node yet, a tap inside outline polygon 0 creates one in map units. A later
			// polygon that also contains the tap sets it back to null, so a tap inside a later
			// polygon gets no node.
			if (setWorkNode) {
				if (workNode == null) {
					for (int i = 0; i < cleanMapData.pointlists.size(); i++) {
						if (isContentPoint(
								getPath(cleanMapData.pointlists.get(i)),
								(int) event.getX(), (int) event.getY())) {
							if (i == 0) {
								workNode = new Point(
										(int) ((event.getX() - x_) * (scale / startScale)),
										(int) ((event.getY() - y_) * (scale / startScale)));
							}else {
								workNode = null;
							}
						}
						postInvalidate();
					}
				} else {
					// With a node shown, the delete button sits half a workNodeBg height above it
					// and the confirm button the same distance below. Confirm hands the node to
					// the listener; both buttons clear it.
					float touch_x = workNode.getX(x_, scale / startScale);
					float touch_y = workNode.getY(y_, scale / startScale);
					RectF delete = getBitmapDst(workNodeDelete, touch_x, touch_y- workNodeBg.getHeight() / 2);
					RectF confim = getBitmapDst(workNodeConfim, touch_x, touch_y + workNodeBg.getHeight() / 2);
					if (delete.contains(event.getX(), event.getY())) {
						workNode = null;
						postInvalidate();
					} else if (confim.contains(event.getX(), event.getY())) {
						if (onWorkNodeSelectListener != null) {
							onWorkNodeSelectListener.onWorkNodeSelectListener(workNode);
						}
						workNode = null;
						postInvalidate();
					}
				}
			} 
			// The pending wall is tested first, then the saved walls in vWallSet. The first wall
			// whose delete icon was hit is handled and the loop stops.
			if (deleteVWall) {
				if (cleanMapData.vWallAdd != null
						&& cleanMapData.vWallAdd.size() > 0) {
					VirtualWall virtualWall = cleanMapData.vWallAdd
							.get(cleanMapData.vWallAdd.size() - 1);
					if (virtualWall.getAddTime() == 0) {
						if (vWallDelete(virtualWall.getVid(), virtualWall, event)) {
							cleanMapData.vWallAdd.remove(virtualWall);
							postInvalidate();
						}
					}
				}
				Set<Integer> keySet = cleanMapData.vWallSet.keySet();
				for (Integer vid : keySet) {
					VirtualWall virtualWall = cleanMapData.vWallSet.get(vid);
					if (vWallDelete(vid, virtualWall, event)) {
						postInvalidate();
						break;
					}
				}
				mode = MODE.NONE;
			}
		} else if (mode == MODE.DRAGPOINT) {
			// A dragged route node is written back into the route lists.
			resetUpdatePoint(event);
		} else if (mode == MODE.DRAGOBSTACLE) {
			resetObstaclePoint(event);
		} else if (mode == MODE.SPOTPOINT) {
			// Delete drops the candidate spot. Confirm reports it as a SPOTPOINT add and keeps a
			// copy in spotPoints for drawSpotPoint.
			if (showDelSpotPoint&&touchPoint != null) {
				float touch_x = touchPoint.getX(x_, scale / startScale);
				float touch_y = touchPoint.getY(y_, scale / startScale);
				RectF delete = getBitmapDst(workNodeDelete, touch_x, touch_y- workNodeBg.getHeight() / 2);
				RectF confim = getBitmapDst(workNodeConfim, touch_x, touch_y + workNodeBg.getHeight() / 2);
				if (delete.contains(event.getX(), event.getY())) {
					touchPoint = null;
					showDelSpotPoint = false;
				}else if(confim.contains(event.getX(), event.getY())){
					if (onMapChangeListener != null) {
						onMapChangeListener.changePoint(touchPoint.getPointString(), "", OPT.ADD, CHANGETYPE.SPOTPOINT);
						if(spotPoints==null){
							spotPoints = new ArrayList<Point>();
						}
						spotPoints.add(Point.createNewPoint(touchPoint));	
					}					
					touchPoint = null;
					showDelRoutePoint = false;
				}
			}		
			postInvalidate();
		}
		mode = MODE.NONE;
	}

	/**
	 * Hit-tests the delete icon drawn at the wall's midpoint, sized like the unscaled bitmap.
	 * Negative ids, which resetObstaclePoint gives walls started at startX of 1 or more, are not
	 * reported. A hit stamps addTime, which stops drawVirtualWall from drawing that wall's delete
	 * icon again.
	 */
	private boolean vWallDelete(int voidID, VirtualWall virtualWall,
			MotionEvent event) {
		Point midPoint = getMidPoint(virtualWall.getPoints());
		RectF conformRect = getBitmapDst(workNodeDelete,
				midPoint.getX(x_, scale / startScale),
				midPoint.getY(y_, scale / startScale));
		
		int touch_x;
		int touch_y;
		if (isGridMap()) {
			touch_x = (int) ((event.getX() / mScaleFactor) + clipBounds_canvas.left);
			touch_y = (int) ((event.getY() / mScaleFactor)+ clipBounds_canvas.top);
		}else {
			touch_x = (int) event.getX();
			touch_y = (int) event.getY();
		}
		
		if (conformRect.contains(touch_x , touch_y )) {
			if (voidID >= 0 && onMapChangeListener != null) {
				if (virtualWall != null && virtualWall.getPoints().size() > 2) {
					onMapChangeListener.changePoint(
							getObstacleStrings(virtualWall.getPoints()), ""
									+ voidID, OPT.DEL, CHANGETYPE.RECTANGLEVW);
				} else {
					onMapChangeListener.changePoint(
							getObstacleStrings(virtualWall.getPoints()), ""
									+ voidID, OPT.DEL, CHANGETYPE.LINEARVW);
				}
			}
			virtualWall.setAddTime(System.currentTimeMillis());
			return true;
		}
		return false;
	}

	/**
	 * Serializes a DOM document as UTF-8 XML indented by 4 spaces. A null document gives null; a
	 * transform error is printed, and whatever was written so far is returned.
	 */
	protected String toStringFromDoc(Document doc) {
		String result = null;
		if (doc != null) {
			StringWriter strWtr = new StringWriter();
			StreamResult strResult = new StreamResult(strWtr);
			TransformerFactory tfac = TransformerFactory.newInstance();
			try {
				Transformer t = tfac.newTransformer();
				t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				t.setOutputProperty(OutputKeys.METHOD, "xml");
				t.setOutputProperty(
						"{http://xml.apache.org/xslt}indent-amount", "4");
				t.transform(new DOMSource(doc.getDocumentElement()), strResult);
			} catch (Exception e) {
				System.err.println("XML.toString(Document): " + e);
			}
			result = strResult.getWriter().toString();
			try {
				strWtr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Shown only when the view sits in a BaseActivity. Confirm toggles the area; cancel leaves it
	 * selected.
	 */
	private void showAreaChangeDialog(final AreaPoint areaPoint) {
		if (getContext() instanceof BaseActivity) {
			((BaseActivity) getContext()).showDialogTip(getContext().getString(R.string.dangQian_quYu_qingSao), 
					getContext().getString(R.string.confirm), getContext().getString(R.string.cancel), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							areaPoint.changeSelect();
							postInvalidate();
						}
					}, null);
		}
	}

	/**
	 * Commits a route edit started in onTouchDown. AIRCLEAN first handles editPoint's delete and
	 * confirm buttons. An existing node is then moved in every line that holds a point equal to
	 * the pre-drag copy. A new node is instead inserted after the matching segment start. The edit
	 * state is cleared at the end whatever happened.
	 */
	private void resetUpdatePoint(MotionEvent event) {
		List<List<Point>> lines = null;
		if (mapType == MAPTYPE.AIRCLEAN) {
			lines = airCleanLinePoints;
		}else {
			lines = linePoints;
		}
		
		if (mapType == MAPTYPE.AIRCLEAN && editPoint != null && MotionEvent.ACTION_UP == event.getAction()) {
			if (showDelRoutePoint) {
				float touch_x = editPoint.getX(x_, scale / startScale);
				float touch_y = editPoint.getY(y_, scale / startScale);
				RectF delete = getBitmapDst(workNodeDelete, touch_x, touch_y- workNodeBg.getHeight() / 2);
				RectF confim = getBitmapDst(workNodeConfim, touch_x, touch_y + workNodeBg.getHeight() / 2);
				if (delete.contains(event.getX(), event.getY())) {
					for (List<Point> points : lines) {
						for (int i = 0; i < points.size(); i++) {
							Point p = points.get(i);
							if (p.equals(editPoint)) {
								// A deleted node is only marked invalid so list indices stay
								// stable; getAirCleanLine skips invalid points when it builds the
								// route string.
								p.setValid(false);
								break;
							}
						}
					}
					for (Point p:airCleanLine) {
						if (p.equals(editPoint)) {
							airCleanLine.remove(p);
							break;
						}
					}
					editPoint = null;
					touchPoint = null;
					addIndex = -1;
					updatePoint = null;
					mode = MODE.NONE;
					showDelRoutePoint = false;
					postInvalidate();
					
					return;
				}else if(confim.contains(event.getX(), event.getY())){
					editPoint = null;
					touchPoint = null;
					addIndex = -1;
					updatePoint = null;
					mode = MODE.NONE;
					showDelRoutePoint = false;
					postInvalidate();
					return;
				}
			}else{
				int size = workCenter.getWidth() / 2;
				float touchX = editPoint.getX(x_, scale / startScale);
				float touchY = editPoint.getY(y_, scale / startScale);
				RectF rectF = new RectF(touchX - size, touchY - size, touchX + size,touchY + size);
				if (rectF.contains(event.getX(), event.getY())) {
					showDelRoutePoint = true;
					postInvalidate();
					return;
				}

			}

		}
		if (updatePoint != null) {
			for (List<Point> points : lines) {
				for (int i = 0; i < points.size(); i++) {
					Point p = points.get(i);
					if (p.equals(updatePoint)) {
						// Points are matched with equals against updatePoint, the pre-drag copy,
						// and moved to touchPoint's current position.
						p.update(touchPoint.getX(), touchPoint.getY());
						if (mapType == MAPTYPE.AIRCLEAN) {
							if (airCleanMap != null) {
								// Moved air-clean points are tracked in acRoutePoint and keyed in
								// airCleanMap by their point string. The first edit only creates
								// the map, so that pass adds nothing to acRoutePoint.
								if (!airCleanMap.containsKey(updatePoint.getPointString())) {
									if(acRoutePoint==null){
										acRoutePoint = new ArrayList<Point>();
									}
									acRoutePoint.add(updatePoint);
								}
							}else {
								airCleanMap = new LinkedHashMap<String, Point>();
							}
							if(acRoutePoint!=null){
								if (acRoutePoint.contains(updatePoint)) {
									acRoutePoint.add(p);
								}else {
									acRoutePoint.remove(p);
								}
							}
							
							
							airCleanMap.put(p.getPointString(), p);
						}
					}
				}
			}
		} else if (addIndex > 0) {
			Point p1;
			Point p2;
			if (mapType == MAPTYPE.AIRCLEAN) {
				// addIndex + 1 is the node that sat at addIndex before onTouchDown inserted the
				// new one, so p1 and p2 are the two ends of the split segment.
				p1 = airCleanLine.get(addIndex - 1);
				p2 = airCleanLine.get(addIndex + 1);
			}else {
				p1 = drawLine.get(addIndex - 1);
				p2 = drawLine.get(addIndex + 1);
			}
			for (List<Point> points : lines) {
				// Only the first occurrence of p1 in each line is checked; the new node goes in
				// only if p2 follows it directly.
				for (int i = 0; i < points.size() - 1; i++) {
					if (p1.equals(points.get(i))) {
						if (p2.equals(points.get(i + 1))) {
							Point newPoint = Point.createNewPoint(touchPoint);
							if(acRoutePoint==null){
								acRoutePoint = new ArrayList<Point>();
							}
							acRoutePoint.add(newPoint);
							points.add(i + 1, newPoint);
						}
						break;
					}
				}
			}
		}
		touchPoint = null;
		addIndex = -1;
		updatePoint = null;
		mode = MODE.NONE;
	}

	/**
	 * Converts a map point to screen space, mirrored on grid maps, before the region test.
	 */
	private boolean isContentPoint(Path path, Point touchPoint) {
		return isContentPoint(path,
				(int) touchPoint.getX(x_, scale / startScale),
				(int) (isGridMap() ? touchPoint.getMirrorY(y_, scale / startScale)
						: touchPoint.getY(y_, scale / startScale)));
	}

	/**
	 * The region is clipped to the path's bounds truncated to int. For example, bounds 10.7..90.2
	 * become 10..90, so a point at x 90 is outside it.
	 */
	private boolean isContentPoint(Path path, int x, int y) {
		Region region = new Region();
		RectF rectF = new RectF();
		path.computeBounds(rectF, true);
		region.setPath(path, new Region((int) rectF.left, (int) rectF.top,
				(int) rectF.right, (int) rectF.bottom));
		return region.contains(x, y);
	}

	/**
	 * Unscaled bitmap rect centred on the point. It is used to hit-test the confirm and delete
	 * icons.
	 */
	private RectF getBitmapDst(Bitmap bitmap, float touch_x, float touch_y) {
		float x = bitmap.getWidth() / 2;
		float y = bitmap.getHeight() / 2;
		return new RectF(touch_x - x, touch_y - y, touch_x + x, touch_y + y);
	}

	/**
	 * Grid moves. A drag pans moveX/moveY by the raw finger delta and is skipped while a scale
	 * gesture runs. ZOOM clamps startGridScale so its product with preStartScale stays in 0.33..3;
	 * for example, preStartScale 2 and a pinch ratio of 2 give 4, so startGridScale is capped at
	 * 1.5.
	 */
	protected void onTouchMove(MotionEvent event, int touches) {
		if (mode == MODE.DOWN) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			int diff_x = x - current_x;
			int diff_y = y - current_y;
			if (Math.abs(diff_x) > 30 || Math.abs(diff_y) > 30) {
				mode = MODE.DRAG;
				current_x = (int) event.getRawX();
				current_y = (int) event.getRawY();
			}
		} else if (mode == MODE.DRAG) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			int diff_x = x - current_x;
			int diff_y = y - current_y;
			if (!mScaleDetector.isInProgress()) {
				moveX+=diff_x;
				moveY+=diff_y;
			}
			current_x = x;
			current_y = y;
			postInvalidate();
		} else if (mode == MODE.ZOOM) {
			startGridScale = getDistance(event) / startLength;
			if (startGridScale*preStartScale > 3) {
				startGridScale = 3/preStartScale;
			}else if (startGridScale*preStartScale < 0.33) {
				startGridScale = 1/(3*preStartScale);
			}
			invalidate();
		} else if (mode == MODE.DRAGPOINT) {
			// A route node follows the finger only while the finger stays inside outline polygon
			// 0. Leaving it commits the edit at once through resetUpdatePoint.
			if (touchPoint != null) {
				List<Point> pointlist = cleanMapData.pointlists.get(0);
				if (isContentPoint(getPath(pointlist), (int) event.getX(),
						(int) event.getY())) {
					if (!showDelRoutePoint) {
						touchPoint.update(
								(int) ((event.getX() - x_) * (scale / startScale)),
								(int) ((event.getY() - y_) * (scale / startScale)));
						postInvalidate();
					}
				} else {
					resetUpdatePoint(event);
				}
			}
		} else if (mode == MODE.DRAGOBSTACLE) {
			resetObstaclePoint(event);
		}
	}

	/**
	 * Non-grid moves. A drag shifts x_/y_ directly. ZOOM clamps scale / startScale into
	 * minScale/3..2*minScale: with scale and minScale 20, a ratio of 0.4 would give 50, so
	 * startScale is reset to 0.5.
	 */
	void onTouchMove(MotionEvent event) {
		if (mode == MODE.DOWN) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			int diff_x = x - current_x;
			int diff_y = y - current_y;
			if (Math.abs(diff_x) > 30 || Math.abs(diff_y) > 30) {
				mode = MODE.DRAG;
				current_x = (int) event.getRawX();
				current_y = (int) event.getRawY();
			}
		} else if (mode == MODE.DRAG) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			int diff_x = x - current_x;
			int diff_y = y - current_y;
			x_ = x_ + (float) (diff_x);
			y_ = y_ + (float) (diff_y);
			current_x = x;
			current_y = y;
			postInvalidate();
		} else if (mode == MODE.ZOOM) {
			startScale = getDistance(event) / startLength;
			System.out.println("scale="+scale+" startScale="+startScale+" minScale="+minScale);
			if (scale/startScale > 2*minScale) {
				startScale = scale/(2*minScale);
			}else if (scale/startScale < minScale/3) {
				startScale = scale/(minScale/3);
			}
			
			postInvalidate();
		} else if (mode == MODE.DRAGPOINT) {
			if (touchPoint != null) {
				List<Point> pointlist = cleanMapData.pointlists.get(0);
				if (isContentPoint(getPath(pointlist), (int) event.getX(),
						(int) event.getY())) {
					if (!showDelRoutePoint) {
						touchPoint.update(
								(int) ((event.getX() - x_) * (scale / startScale)),
								(int) ((event.getY() - y_) * (scale / startScale)));
						postInvalidate();
					}
				} else {
					resetUpdatePoint(event);
				}
			}
		} else if (mode == MODE.DRAGOBSTACLE) {
			resetObstaclePoint(event);
		}
	}

	public void addWifiArea(Integer id, WifiArea area) {
		cleanMapData.wfPoints.put(id, area);
	}

	/**
	 * Only updates areas already registered by addWifiArea. Unknown ids and empty lists are
	 * ignored.
	 */
	public void addWifiPoints(Integer id, List<Point> points) {
		if (points == null || points.size() == 0) {
			return;
		}
		WifiArea area = cleanMapData.wfPoints.get(id);
		if (area != null) {
			area.setPoints(points);
		}
	}

	/**
	 * Creates the area on first use. The middle point is stored with the points and later anchors
	 * the area label.
	 */
	public void addSaPoints(Integer id, List<Point> points) {
		if (points == null || points.size() == 0) {
			return;
		}
		AreaPoint area = cleanMapData.saPoint.get(id);
		if (area == null) {
			area = new AreaPoint();
			cleanMapData.saPoint.put(id, area);
		}
		area.setMiddlePoint(getMidPoint(points)).setPoints(points);
		postInvalidate();
	}

	public void clearAreaData() {
		if (cleanMapData.saPoint != null) {
			cleanMapData.saPoint.clear();
		}
	}

	public boolean saPointContains(int id) {
		if (cleanMapData.saPoint == null || cleanMapData.saPoint.size() == 0) {
			return false;
		}
		AreaPoint areaPoint = cleanMapData.saPoint.get(id);
		return areaPoint != null;
	}

	/**
	 * Centre of the points' bounding box. On grid maps y is negated: x 0..100 and y 20..60 give
	 * (50,40), or (50,-40) on a grid map. An empty list overflows to the MAX/MIN sentinels.
	 */
	private Point getMidPoint(List<Point> points) {
		int minx = Integer.MAX_VALUE, miny = Integer.MAX_VALUE, maxx = Integer.MIN_VALUE, maxy = Integer.MIN_VALUE;
		for (Point point : points) {
			minx = Math.min(minx, point.getX());
			miny = Math.min(miny, point.getY());
			maxx = Math.max(maxx, point.getX());
			maxy = Math.max(maxy, point.getY());
		}
		if (isGridMap()) {
			return new Point((minx + maxx) / 2, -(miny+maxy) / 2);
		}
		return new Point((minx + maxx) / 2, (miny + maxy) / 2);
	}

	public boolean hasDrawLines() {
		return drawLine != null && drawLine.size() > 0;
	}

	/**
	 * Builds {p,p,...},{p,...} from linePoints, one brace group per leg, with each point's string
	 * without angle. No lines gives null.
	 */
	public String getNewLines() {
		if (linePoints == null || linePoints.size() == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < linePoints.size(); i++) {
			if (i != 0) {
				buffer.append(",");
			}
			List<Point> linePoints = this.linePoints.get(i);
			buffer.append("{");
			for (int j = 0; j < linePoints.size(); j++) {
				Point p = linePoints.get(j);
				if (j != 0) {
					buffer.append(",");
				}
				buffer.append(p.getPointStringNotAngle());
			}
			buffer.append("}");
		}
		return buffer.toString();
	}

	/**
	 * flags true replaces the lines, clearing the old ones only if the previous call also passed
	 * true; false appends them. On the first call the caller's list object itself is stored. With
	 * flags true, drawLine becomes a copy of the last leg, and when showHint is false it is
	 * extended backwards toward the first leg's start.
	 */
	public void addLines(List<List<Point>> pointsList, boolean flags,boolean showHint) {
		if (linePoints == null) {
			linePoints = pointsList;
		} else {
			if (lineFlags) {
				linePoints.clear();
			}
			linePoints.addAll(pointsList);
		}
		lineFlags = flags;
		if (lineFlags) {
			List<Point> points = linePoints.get(linePoints.size() - 1);
			drawLine = new ArrayList<Point>();
			for (Point p : points) {
				drawLine.add(Point.createNewPoint(p));
			}
			this.showAllLine = showHint;
			if (!showHint && linePoints.size() > 1) {
				// prepend earlier legs until the drawn line starts at the first leg's start
				Point fistLineFist = linePoints.get(0).get(0);
				Point pp = drawLine.get(0);
				// forCount caps the outer loop at linePoints.size() + 1 passes, so legs that never
				// chain back to the first point cannot loop forever.
				int forCount = 0;
				while (!pp.equals(fistLineFist)
						&& forCount <= linePoints.size()) {

					forCount++;
					for (int i = 0; i < linePoints.size() - 1; i++) {
						List<Point> legPoints = linePoints.get(i);
						List<Point> addPoints = new ArrayList<Point>();
						for (int j = 0; j < legPoints.size(); j++) {
							Point jPoint = legPoints.get(j);
							// Points are gathered until one equals pp, the current start of
							// drawLine, and are then prepended. For example, leg [a,b,c] and
							// drawLine [c,d] give [a,b,c,d], and pp becomes a.
							if (!pp.equals(jPoint) || addPoints.size() <= 0) {
								addPoints.add(jPoint);
								continue;
							}
							for (int k = addPoints.size() - 1; k >= 0; k--) {
								drawLine.add(0, addPoints.get(k));
							}
							pp = drawLine.get(0);
							break;
						}

						// A leg with no matching point is copied whole, and the scan goes on to
						// the next leg; a match ends this pass.
						if (addPoints.size() != legPoints.size()) {
							break;
						}
					}
				}
			}
			postInvalidate();
		}
	}

	/**
	 * Map info type 0 draws nothing. The grid pipeline first fits the map and applies the canvas
	 * pan and zoom, so every later layer draws in canvas space. The trace is hidden while areas
	 * are selectable. Layers are drawn back to front, so later ones, such as walls and markers,
	 * paint over the map. needRefresh() keeps requesting frames.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (cleanMapData.getMapInfoType()==0) {
			return;
		}
		super.onDraw(canvas);
		if (isGridMap()) {
			if (cleanMapData.getMapInfo() != null && cleanMapData.isHasData()) {
				calculationScale();
				scaleMap(canvas);
				drawInLineBg(canvas);
				drawArea(canvas);
				if (!canSelectArea) {
					drawTrace(canvas);
				}
				drawOutLineBg(canvas);
				drawAreaSelect(canvas);
				drawChargeLocation(canvas);
				
				drawAnbot(canvas);
				
				
				drawSelectWorkNode(canvas);
				drawVirtualWall(canvas);
				drawContinalSweepLocation(canvas);
				dingDianHuiZhi(canvas);
			}
		} else {
			if (cleanMapData == null||!cleanMapData.needShow()) {
				LogUtil.e(tag, "onDraw return");
				return;
			}
			
			setX_YCoordinate();
			List<Point> mapLinePoints = (List<Point>) cleanMapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE);
			calculationScale(mapLinePoints);
			drawBg(canvas, mapLinePoints);
			drawArea(canvas);
			drawClean(canvas);
			drawFrame(canvas);
			drawAreaSelect(canvas);
			drawSelectWorkNode(canvas);
			drawWifiArea(canvas);
			drawLines(canvas);
			drawChargeLocation(canvas);
			
			drawAnbot(canvas);
			
			drawVirtualWall(canvas);
			drawSpotPoint(canvas);
			drawContinalSweepLocation(canvas);
			dingDianHuiZhi(canvas);
		}
		if (cleanMapData.needRefresh()) {
			postInvalidate();
		}
	}
	
	/**
	 * Sets grid zoom back to 1. Landscape adds a fixed pan so the map stays centred in the wider
	 * view.
	 */
	public void resetScaleMapData(boolean isLandScape){
		this.mScaleFactor = 1;
		 this.isLandScape = isLandScape;
			if (isLandScape) {
				moveX = xMoveDiff;
				moveY = cleanMapData.yMoveDiff;
				LogUtil.e(tag, cleanMapData.yMoveDiff+"<->"+cleanMapData.y_+" xMoveDiff="+xMoveDiff);
			}else {
				moveX = 0;
				moveY = 0;

			}	
		
	}
	
	public void setScale(float scale){
		this.scale = scale;
	}
	
	/**
	 * Pans first, then zooms about the view centre, moved back by the landscape pan so the pivot
	 * stays on the map's centre. The resulting clip is stored for touch conversion.
	 */
	private void scaleMap(Canvas canvas){
		float cx = (float) canvas.getWidth()/2;
		float cY = (float) canvas.getHeight()/2;
		canvas.translate(moveX, moveY);
		if (isLandScape) {
			cx-=xMoveDiff;
			cY-=cleanMapData.yMoveDiff;
		}
		LogUtil.e(tag, "MotionEvent.scaleMap cx="+cx+" cY="+cY);
		canvas.scale(mScaleFactor, mScaleFactor,cx,cY);
		 clipBounds_canvas = canvas.getClipBounds();
		
	}
	
	/**
	 * Saved walls in vWallSet never show handles. Pending walls in vWallAdd show them while
	 * addTime is still 0. The dash effect is cleared afterwards so later layers draw solid.
	 */
	private void drawVirtualWall(Canvas canvas) {
		if (!cleanMapData.vWallSet.isEmpty()) {
			for (Integer key : cleanMapData.vWallSet.keySet()) {
				VirtualWall virtualWall = cleanMapData.vWallSet.get(key);
				drawVirtualWall(virtualWall, canvas,false,deleteVWall);
			}
		}
		if (cleanMapData.vWallAdd.size() != 0) {
			for (VirtualWall virtualWall : cleanMapData.vWallAdd) {
				drawVirtualWall(virtualWall, canvas, virtualWall.getAddTime() == 0,deleteVWall);
			}
		}
		mPaint.setPathEffect(null);
	}

	/**
	 * On grid maps the stroke is divided by mScaleFactor so it stays 3 dp on screen at any zoom.
	 * Rectangles are closed, clipped and tinted; lines are stroked only.
	 */
	private void drawVirtualWall(VirtualWall virtualWall, Canvas canvas,boolean isShow,boolean deleteVWall) {
		mPaint.reset();
		mPaint.setColor(0xffff0000);
		mPaint.setStyle(Paint.Style.STROKE);
		if (isGridMap()) {
			mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3)/mScaleFactor);
		} else {
			mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3));
		}
		DashPathEffect effectCubic = new DashPathEffect(
				new float[] { 8, 3, 8, 3 }, 1);
		mPaint.setPathEffect(effectCubic);
		Path path = getPath(virtualWall.getPoints());
		if (virtualWall.isRectangleVirtualWall()) {
			path.close();
			canvas.save();
			canvas.clipPath(path);
			canvas.drawColor(Color.argb(26, 228, 0, 70));
				canvas.drawPath(path, mPaint);
			canvas.restore();
		}else if(virtualWall.isLineVirtualWall()){
				canvas.drawPath(path, mPaint);
		}
		// In delete mode only walls with addTime 0 get a delete icon; vWallDelete stamps addTime,
		// which hides the icon after a hit.
		if (deleteVWall) {
			if (virtualWall.getAddTime() != 0) {
				return;
			}
			Point midPoint = getMidPoint(virtualWall.getPoints());
			float touch_x = midPoint.getX(x_, scale / startScale);
			float touch_y = midPoint.getY(y_, scale / startScale);
			drawBitmapNoScale(canvas, workNodeDelete, touch_x, touch_y);
			return;
		}
		if (isShow) {
			for (Point p : virtualWall.getPoints()) {
				float touch_x = p.getX(x_, scale / startScale);
				float touch_y = p.getY(y_, scale / startScale);
				if (isGridMap()) {
					touch_y = p.getMirrorY(y_, scale / startScale);
				}else {
					touch_y = p.getY(y_, scale / startScale);
				}
				
				drawBitmapNoScale(canvas, workCenter, touch_x, touch_y);
			}
			// The confirm and delete buttons are hidden while any gesture is active, so they don't
			// jump around during a drag.
			if (mode == MODE.NONE) {
				drawBitmap(canvas, workNodeConfim, getVWallConfim(virtualWall));
				drawBitmap(canvas, workNodeDelete, getVWallDelete(virtualWall));
			}
		}
	}

	/**
	 * The confirm button sits one workCenter width left of the wall's midpoint and the delete
	 * button the same distance right. onTouchDown hit-tests the same rects, so the drawn buttons
	 * and their hit areas match.
	 */
	private RectF getVWallConfim(VirtualWall virtualWall) {
		Point midPoint = getMidPoint(virtualWall.getPoints());
		float touch_x = midPoint.getX(x_, scale / startScale)
				- workCenter.getWidth();
		float touch_y = midPoint.getY(y_, scale / startScale);
		float dWidth = workNodeConfim.getWidth() / 2;
		float dHeight = workNodeConfim.getHeight() / 2;
		return new RectF(touch_x - dWidth, touch_y - dHeight, touch_x + dWidth,
				touch_y + dHeight);
	}

	private RectF getVWallDelete(VirtualWall virtualWall) {
		Point midPoint = getMidPoint(virtualWall.getPoints());
		float touch_x = midPoint.getX(x_, scale / startScale)
				+ workCenter.getWidth();
		float touch_y = midPoint.getY(y_, scale / startScale);
		float dWidth = workNodeDelete.getWidth() / 2;
		float dHeight = workNodeDelete.getHeight() / 2;
		return new RectF(touch_x - dWidth, touch_y - dHeight, touch_x + dWidth,
				touch_y + dHeight);

	}

	/**
	 * Fills are clipped to the first outline polygon, so Wi-Fi areas never spill outside the map.
	 */
	private void drawWifiArea(Canvas canvas) {
		if (!showWifiArea || cleanMapData.wfPoints.isEmpty()) {
			return;
		}
		Path path = getPath(cleanMapData.pointlists.get(0));
		canvas.save();
		canvas.clipPath(path);
		for (Integer wid : cleanMapData.wfPoints.keySet()) {
			WifiArea wifiArea = cleanMapData.wfPoints.get(wid);
			List<Point> pointList = wifiArea.getPoints();
			int color = wifiColors[1];
			if (wifiArea.getQ() == 1) {
				color = wifiColors[0];
			}
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.FILL);
			drawMap(canvas, pointList);
		}
		canvas.restore();
	}

	/**
	 * The icon's bottom sits on the point. Its size is the bitmap half-size times anbotScale times
	 * minScale*startScale/scale. For example, mNormal 70 px wide and minScale 10 give anbotScale
	 * 0.5, so a 60 px icon gets dw 15, or 30 when zoomed to scale 5.
	 */
	private void drawChargeLocation(Canvas canvas) {
		if (cleanMapData.chargePoint != null) {
			Rect src = new Rect(0, 0, chargeSolt.getWidth(), chargeSolt.getHeight());
			float touch_x = cleanMapData.chargePoint.getX(x_, scale / startScale);
			float touch_y = 0;
			if (isGridMap()) {
				touch_y = cleanMapData.chargePoint.getMirrorY(y_, scale/ startScale);
			}else {
				touch_y = cleanMapData.chargePoint.getY(y_, scale/ startScale);
			}
			
			float dw = chargeSolt.getWidth() / 2*anbotScale;
			float dh = chargeSolt.getHeight() / 2*anbotScale;
			dw*=minScale*startScale/scale;
			dh*=minScale*startScale/scale;
			RectF dst =  new RectF(touch_x - dw, touch_y -dh*2, touch_x + dw, touch_y);
			canvas.drawBitmap(chargeSolt, src, dst, mPaint);
		}
	}
	/**
	 * Equals 350 / minScale / mNormal width. Multiplied by minScale * startScale / scale, this
	 * makes an icon as wide as mNormal span 350 map units at any zoom.
	 */
	private float anbotScale = 0;
	/**
	 * Drawn centred on the point, unlike the charge icon, whose bottom edge rests on its point.
	 */
	private void drawContinalSweepLocation(Canvas canvas) {
		if (cleanMapData.contiualSweepPoint!= null) {
			float touch_x = cleanMapData.contiualSweepPoint.getX(x_, scale / startScale);
			float touch_y = 0;
			if (isGridMap()) {
				touch_y = cleanMapData.contiualSweepPoint.getMirrorY(y_, scale/ startScale);
			}else {
				touch_y = cleanMapData.contiualSweepPoint.getY(y_, scale/ startScale);
			}
			float dw = continualSweepSolt.getWidth() / 2*anbotScale;
			float dh = continualSweepSolt.getHeight() / 2*anbotScale;
			dw*=minScale*startScale/scale;
			dh*=minScale*startScale/scale;
			Rect src = new Rect(0, 0, continualSweepSolt.getWidth(), continualSweepSolt.getHeight());
			RectF dst =  new RectF(touch_x - dw, touch_y -dh, touch_x + dw, touch_y+dh);
			canvas.drawBitmap(continualSweepSolt, src, dst, mPaint);
		}
	}

	/**
	 * Dashed red route. showAllLine draws every leg, with a marker at the end of each leg but the
	 * last when eventType is 1. Otherwise it draws only drawLine. Interior nodes get drag handles
	 * while changeWorkNode is set, and the last node gets the confirm marker or a plain handle.
	 */
	private void drawLines(Canvas canvas) {
		if (workCenter == null) {
			workCenter = BitmapFactory.decodeResource(getResources(),
					R.drawable.select_work_node);
		}
		if (lineFlags && drawLine != null && drawLine.size() > 1) {
			mPaint.setColor(0xffff0000);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3));
			DashPathEffect effectCubic = new DashPathEffect(new float[] { 10, 5,
					10, 5 }, 1);
			mPaint.setPathEffect(effectCubic);
			if (showAllLine) {
				LogUtil.d(tag, "drawLines showAllLine");
				for (int i = 0; i < linePoints.size(); i++) {
					List<Point> showPoints = linePoints.get(i);
					Path drawPath = getPath(showPoints);
					canvas.drawPath(drawPath, mPaint);
					if(eventType ==1){
						if (WorkNodePoint != null&&i!=(linePoints.size()-1)) {														
							Point point = showPoints.get(showPoints.size()-1);
							float touch_x = point.getX(x_, scale / startScale); 
							float touch_y = point.getY(y_, scale / startScale);			
							float size = WorkNodePoint.getWidth() / 2;
							float height = WorkNodePoint.getHeight();
							Rect src = new Rect(0, 0, WorkNodePoint.getWidth(),
									WorkNodePoint.getHeight());
							RectF dst =  new RectF(touch_x - size, touch_y - height,
									touch_x + size, touch_y);
							canvas.drawBitmap(WorkNodePoint, src, dst, mPaint);
						}
					}
				}
			} else {
				LogUtil.d(tag, "drawLines 2222");
				Path currentDrawPath = new Path();
				for (int i = 0; i < drawLine.size(); i++) {
					Point p = drawLine.get(i);
					float touch_x = p.getX(x_, scale / startScale);
					float touch_y = p.getY(y_, scale / startScale);
					if (i == 0) {
						currentDrawPath.moveTo(touch_x, touch_y);
					} else {
						currentDrawPath.lineTo(touch_x, touch_y);
					}
				}
				canvas.drawPath(currentDrawPath, mPaint);
			}

			mPaint.setPathEffect(null);
			if (changeWorkNode) {
				for (int i = 1; i < drawLine.size() - 1; ++i) {
					Point p = drawLine.get(i);
					float touch_x = p.getX(x_, scale / startScale);
					float touch_y = p.getY(y_, scale / startScale);
					drawBitmap(canvas, workCenter, touch_x, touch_y);
				}
			}

			if(mapType != MAPTYPE.AIRCLEAN){
				Point lastP = drawLine.get(drawLine.size() - 1);
				float touch_x = lastP.getX(x_, scale / startScale);
				float touch_y = lastP.getY(y_, scale / startScale);
				
				if (confimPoint && WorkNodePoint != null) {														
					float size = WorkNodePoint.getWidth() / 2;
					float height = WorkNodePoint.getHeight();
					Rect src = new Rect(0, 0, WorkNodePoint.getWidth(),
							WorkNodePoint.getHeight());
					RectF dst =  new RectF(touch_x - size, touch_y - height,
							touch_x + size, touch_y);
					canvas.drawBitmap(WorkNodePoint, src, dst, mPaint);
				} else {
					drawBitmap(canvas, workCenter, touch_x, touch_y);
				}
			}
			
		}

	}

	/**
	 * Needs workNodeBg, which only the lazy loaders decode. The delete and confirm buttons are
	 * drawn first, then the background and the centre icon over them.
	 */
	private void drawSelectWorkNode(Canvas canvas) {
		if (workNode != null) {
			float touch_x = workNode.getX(x_, scale / startScale);
			float touch_y = 0;
			if (isGridMap()) {
				touch_y = workNode.getMirrorY(y_, scale/ startScale);
			}else {
				touch_y = workNode.getY(y_, scale/ startScale);
			}
			
			drawBitmap(canvas, workNodeDelete, touch_x, touch_y
					- workNodeBg.getHeight() / 2);
			drawBitmap(canvas, workNodeConfim, touch_x, touch_y
					+ workNodeBg.getHeight() / 2);
			drawBitmap(canvas, workNodeBg, touch_x, touch_y);
			drawBitmap(canvas, workCenter, touch_x, touch_y);
		}
	}

	/**
	 * Draws the bitmap centred on the point. Its size is multiplied by minScale*startScale/scale,
	 * so it grows when zoomed in; for example, minScale 10 with an effective scale of 5 doubles
	 * it.
	 */
	private void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top) {

		float x = bitmap.getWidth() / 2;
		float y = bitmap.getHeight() / 2;
		x*=minScale*startScale/scale;
		y*=minScale*startScale/scale;
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dst = new RectF(left - x, top - y, left + x, top + y);
		canvas.drawBitmap(bitmap, src, dst, mPaint);
	}

	/**
	 * Used for wall handles. On grid maps the canvas zoom still scales the result.
	 */
	private void drawBitmapNoScale(Canvas canvas, Bitmap bitmap, float left,
			float top) {
		float x = bitmap.getWidth() / 2;
		float y = bitmap.getHeight() / 2;
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dst = new RectF(left - x, top - y, left + x, top + y);
		canvas.drawBitmap(bitmap, src, dst, mPaint);
	}

	private void drawBitmap(Canvas canvas, Bitmap bitmap, RectF rectF) {
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, rectF, mPaint);
	}

	/**
	 * path3 and path2 come prebuilt from cleanMapData in map-to-canvas space. The outer fill is
	 * drawn after the areas and the trace, and the inner one before them.
	 */
	private void drawOutLineBg(Canvas canvas){
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(cleanMapData.preScale);
		mPaint.setColor(getContext().getResources().getColor(R.color.gray_8d92a0));
		canvas.drawPath(cleanMapData.path3, mPaint);
	}
	private void drawInLineBg(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getContext().getResources().getColor(R.color.gray_E8EAEF));
		mPaint.setStrokeWidth(cleanMapData.preScale);
		canvas.drawPath(cleanMapData.path2, mPaint);
	}

	private void drawBg(Canvas canvas, List<Point> points) {
		Path path = getPath(points);
		canvas.save();
		mPaint.setColor(0xFFEFF0F0);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, mPaint);
		canvas.restore();
	}

	/**
	 * The first outline gets a 3 dp stroke and the others 2 dp. When zoomed out past the fit, the
	 * stroke is divided by scale/minScale: scale 20 with minScale 10 halves it.
	 */
	private void drawFrame(Canvas canvas) {
		List<List<Point>> linesPoints = (List<List<Point>>) cleanMapData
				.getMapData(BaseMapData.TYPE_MAP_OUTLINE_ALL);
		if (linesPoints == null) {
			return;
		}
		mPaint.setStyle(Paint.Style.STROKE);

		for (int i = 0; i < linesPoints.size(); i++) {
			List<Point> mapLinesPoints = linesPoints.get(i);
			float current_scale = 1;
			if (scale > minScale) {
				current_scale = scale / minScale;
			}
			if (i == 0) {
				mPaint.setColor(0xFF656972);
				mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3)
						/ current_scale);
			} else {
				mPaint.setColor(0xFF656972);
				mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 2)
						/ current_scale);
			}
			drawMap(canvas, mapLinesPoints);
		}
	}


	/**
	 * Trace points swap axes. Screen x comes from the point's y and screen y from its negated x,
	 * through getXY, divided by both scale and startScale. A null point is logged and skipped, and
	 * isEmpty() makes the first non-null point start the path.
	 */
	private void drawTrace(Canvas canvas) {
		setTracePaint();
		TraceInfo traceInfo = cleanMapData.getTraceInfo();
		if (traceInfo != null && traceInfo.points.size() != 0) {
			Path path = new Path();
			for (int i = 0; i < traceInfo.points.size(); i++) {
				if (traceInfo.points.get(i)!=null) {
					float x_new = x_ + getXY(traceInfo.points.get(i).y) / scale / startScale;
					float y_new = y_ - getXY(traceInfo.points.get(i).x) / scale / startScale;
					if (i == 0 || path.isEmpty()) {
						path.moveTo(x_new, y_new);
					} else {
						path.lineTo(x_new, y_new);
					}
				}else {
					LogUtil.e(tag, "traceInfo.points.get(i)==null i="+i);
				}
			}
			canvas.drawPath(path, mPaint);
		}

	}

	/**
	 * Stroke width is mNormal's width less 5, scaled like the icons, so the trace is drawn about
	 * as wide as the robot.
	 */
	private void setTracePaint() {
		mPaint.setColor(Color.WHITE);
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		int workWidth = mNormal.getWidth() - 5;
		float cm_x = workWidth * minScale * startScale / scale * anbotScale;
		mPaint.setStrokeWidth(cm_x);
		mPaint.setDither(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setPathEffect(new CornerPathEffect(5));
	}

	/**
	 * Draws the cleaned track as white segments clipped to the selected areas during area
	 * cleaning, or to the outline otherwise. The track is skipped in AREACHOOSE, while areas are
	 * selectable, or when it has 3 points or fewer.
	 */
	private void drawClean(Canvas canvas) {
		if (mapType == MAPTYPE.AREACHOOSE) {
			return;
		}
		if (canSelectArea) {
			return;
		}
		if (cleanMapData.mCleanTrack == null|| cleanMapData.mCleanTrack.getList().size() <= 3) {
			return;
		}
		LogUtil.e(tag, "cleanMapData.mCleanTrack.getList().size()=" + cleanMapData.mCleanTrack.getList().size());
		Path path = null;
		if (cleanMapData.cleanType == 2||cleanMapData.lastCleanType==2) {
			 path = new Path();
			for (Integer area_id : cleanMapData.saPoint.keySet()) {
				List<Point> pointList = cleanMapData.saPoint.get(area_id).getPoints();
				AreaPoint areaPoint = cleanMapData.saPoint.get(area_id);
				if (areaPoint.isSelect()) {
					path.addPath(getPath(pointList));
				}
			}
		} else {
			path = getPath(cleanMapData.pointlists.get(0));
		}
		canvas.save();
		if (path != null) {
			canvas.clipPath(path);
		}

		mPaint.setColor(Color.WHITE);
		int workWidth = mNormal.getWidth() - 5;
		float cm_x = workWidth * minScale * startScale / scale * anbotScale;
		mPaint.setStrokeWidth(cm_x);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setPathEffect(new CornerPathEffect(5));
		
		
		// segment endpoints for canvas.drawLines: each inner point ends one segment and starts the next
		int size = cleanMapData.mCleanTrack.getList().size()-2;
		// For a track of 6 points, size is 4 and pts holds 12 floats: segments P0-P1, P1-P2 and
		// P2-P3. The last two track points are not drawn.
		float pts[] = new float[4 * (size) - 4];
		for (int i = 0; i < size; i++) {
			Point point = cleanMapData.mCleanTrack.getList().get(i);
			if (i != 0) {
				pts[4 * i - 2] = point.getX(x_, scale / startScale);
				pts[4 * i - 1] = point.getY(y_, scale / startScale);
			}

			if (i != size - 1) {
				pts[4 * i] = point.getX(x_, scale / startScale);
				pts[4 * i + 1] = point.getY(y_, scale / startScale);
			}
		}
		canvas.drawLines(pts, mPaint);
		canvas.restore();
	}

	protected float getPointX(Point point) {
		return point.getX(x_, scale / startScale);
	}

	protected float getPointY(Point point) {
		return point.getY(y_, scale / startScale);
	}
	protected float getMirrorPointY(Point point) {
		return point.getMirrorY(y_, scale/ startScale);
	}


	/**
	 * The bitmap is rotated by its negated angle about the robot position, offset by 270 degrees
	 * on grid maps and 180 on others. A square bitmap is centred. A taller one keeps a dw-sized
	 * margin below the point, so dw 20 and dh 30 give a rect from y-40 to y+20. The head is drawn
	 * before the rotation, at the top edge.
	 */
	private void drawAnbot(Canvas canvas) {
		DeebotPoint anbotPoint = (DeebotPoint) cleanMapData.getMapData(BaseMapData.TYPE_ROBIT_POSITION);
		if (anbotPoint==null) {
			return;
		}
		Bitmap work = cleanMapData.getImage(BaseMapData.BITMAP_DRAW_ROBIT);
		Rect src = new Rect(0, 0, work.getWidth(), work.getHeight());

		LogUtil.d(tag, "deebot slot="+anbotPoint.toString());
		float touch_x = getPointX(anbotPoint);
		float mirrorY = 0;
		if (isGridMap()) {
			mirrorY = getMirrorPointY(anbotPoint);
		}else {
			mirrorY = getPointY(anbotPoint);
		}
		float dw = work.getWidth() / 2*anbotScale;
		float dh = work.getHeight() / 2*anbotScale;
		dw*=minScale*startScale/scale;
		dh*=minScale*startScale/scale;
		RectF dst = dw==dh
 ? new RectF(touch_x - dw,
				mirrorY - dh, touch_x + dw, mirrorY + dh) : new RectF(touch_x - dw, mirrorY
				- (2*dh - dw), touch_x + dw, mirrorY + dw);
		drawAnbotHead(canvas, touch_x, mirrorY-dh);
		canvas.save();
		if (isGridMap()) {
			canvas.rotate(-(270 + anbotPoint.getAngle()), touch_x, mirrorY);
		}else {
			canvas.rotate(-(180 + anbotPoint.getAngle()), touch_x, mirrorY);
		}
		canvas.drawBitmap(work, src, dst, mPaint);
		canvas.restore();
	}

	protected void drawAnbotHead(Canvas canvas, float x, float y) {
		if (cleanMapData != null) {
			cleanMapData.drawAnbotHead(canvas, x, y);
		}
	}

	private void drawMap(Canvas canvas, List<Point> points) {
		Path path = getPath(points);
		canvas.drawPath(path, mPaint);
	}

	/**
	 * Converts map points to a screen path, using mirrored y on grid maps. An empty list gives an
	 * empty path.
	 */
	private Path getPath(List<Point> points) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			if (isGridMap()) {
				if (i == 0) {
					path.moveTo(point.getX(x_, scale / startScale),
							point.getMirrorY(y_, scale / startScale));
				} else {
					path.lineTo(point.getX(x_, scale / startScale),
							point.getMirrorY(y_, scale / startScale));
				}
			}else {
				if (i == 0) {
					path.moveTo(point.getX(x_, scale / startScale),
							point.getY(y_, scale / startScale));
				} else {
					path.lineTo(point.getX(x_, scale / startScale),
							point.getY(y_, scale / startScale));
				}
			}
			
			
		}
		return path;
	}
	/**
	 * Type 2 selects the grid pipeline; no data counts as non-grid.
	 */
	public boolean isGridMap(){
		return cleanMapData!=null&&cleanMapData.getMapInfoType()==2;
	}

	/**
	 * Areas with 3 points or fewer are skipped. Any wall or spot mode resets the cleaned flag
	 * during the draw, so cleaned white is hidden then. Unselected, uncleaned areas are skipped
	 * unless areas are selectable. Spot mode repaints the areas in the background grey.
	 */
	private void drawArea(Canvas canvas) {
		if (cleanMapData.saPoint.isEmpty())
			return;

		canvas.save();
		if (!isGridMap()) {
			canvas.clipPath(getPath(cleanMapData.pointlists.get(0)));
		}
		for (Integer area_id : cleanMapData.saPoint.keySet()) {
			List<Point> pointList = cleanMapData.saPoint.get(area_id).getPoints();
			if (pointList.size() > 3) {
				AreaPoint areaPoint = cleanMapData.saPoint.get(area_id);

				if(cleanMapData.vWallSet!=null&&cleanMapData.vWallSet.size()>0 || canSpotClean){
					areaPoint.setCleaned(0);
				}
				boolean cleaned = areaPoint.isCleaned();
				
				if (!areaPoint.isSelect()&&!canSelectArea&& !cleaned)
					continue;

				if(!canSelectArea&& cleaned){
					mPaint.setColor(Color.WHITE);	
					LogUtil.i(tag, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA1 ");
				}else{
					mPaint.setColor(getAreaColor(area_id));
					LogUtil.i(tag, "BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB1 ");
				}
				
				if (canSpotClean) {
					if (isGridMap()) {
						mPaint.setColor(getContext().getResources().getColor(R.color.gray_E8EAEF));
					} else {
						mPaint.setColor(0xFFEFF0F0);
					}
					
				}
				mPaint.setStyle(Paint.Style.FILL);
				drawMap(canvas, pointList);
			}
		}
		canvas.restore();
	}
	
	/**
	 * Draws a selection icon above each area's middle point, blue when selected and grey when not.
	 * Its label is the area's name, or a letter when it has none: area_id 2 gives C. Text size
	 * follows the icon width less 10.
	 */
	public void drawAreaSelect(Canvas canvas) {
		if (!canSelectArea) {
			return;
		}
		if (cleanMapData.saPoint.isEmpty())
			return;
		for (Integer area_id : cleanMapData.saPoint.keySet()) {
			mPaint.setColor(Color.parseColor("#909090"));
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setTextSize(12);
			mPaint.setStrokeWidth(3);
			mPaint.setStyle(Paint.Style.FILL);
			AreaPoint areaPoint = cleanMapData.saPoint.get(area_id);
			if (areaPoint!= null && areaPoint.getPoints().size() > 3) {
				Point middlePoint = areaPoint.getMiddlePoint();

				int mTextOffSet = mAreaNomal.getWidth() - 10;
				mPaint.setTextSize(mTextOffSet);
				Bitmap bitmap2 = null;
				if (areaPoint.isSelect()) {
					bitmap2 = mAreaSelect;
					mPaint.setColor(Color.parseColor("#005eb8"));
				} else {
					bitmap2 = mAreaNomal;
					mPaint.setColor(Color.parseColor("#909090"));
				}
				Rect src1 = new Rect(0, 0, bitmap2.getWidth(),
						bitmap2.getHeight());
				float offY = mPaint.getFontMetrics().ascent;
				float touch_x = middlePoint.getX(x_, scale / startScale);
				float touch_y;
				if (isGridMap()) {
					touch_y= middlePoint.getMirrorY(y_, scale / startScale) - (3 * Math.abs(offY) / 2 -mTextOffSet);
				}else {
					touch_y= middlePoint.getY(y_, scale / startScale) - (3 * Math.abs(offY) / 2
							- mTextOffSet);
				}
				
				float height = bitmap2.getWidth() / 2;
				float v1 = bitmap2.getHeight() / 2;
				RectF dst1 = new RectF(touch_x - height, touch_y - v1, touch_x
						+ height, touch_y + v1);
				canvas.drawBitmap(bitmap2, src1, dst1, mPaint);

				float x;
				float y;
				if (isGridMap()) {
					x = middlePoint.getX(x_, scale / startScale);
					y = middlePoint.getMirrorY(y_,scale / startScale);
				}
				else {
					x = middlePoint.getX(x_, scale/ startScale);
					y = middlePoint.getY(y_, scale/ startScale);
				}
				
				int dp2px = ElnolorUtil.dp2px(getContext(), 15);
				if(TextUtils.isEmpty(areaPoint.getName())){
					canvas.drawText(""+(char)('A'+area_id), x+dp2px, y, mPaint);
				}else {
					canvas.drawText(areaPoint.getName(), x+dp2px, y, mPaint);
				}
			}
		}
	}

	/**
	 * area_id must be non-negative, because Java's % keeps the sign and a negative index throws.
	 * Id 10 with 9 colours uses index 1.
	 */
	private int getAreaColor(int area_id) {
		return areaColors[area_id % areaColors.length];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A new measure means a new view size, so the map is refitted on the next draw.
		scale=0;
	}

	/**
	 * Takes the data's fitted scale and offsets, which also become the new zoom baseline in
	 * minScale.
	 */
	@Override
	public void onRecalculationScale() {
		scale = cleanMapData.scale;
		minScale = scale;
		anbotScale = 350 / minScale/mNormal.getWidth();
		x_ = cleanMapData.x_;
		y_ = cleanMapData.y_;
		postInvalidate();
	}

	/**
	 * Grid maps copy the fit from cleanMapData once while scale is 0. Otherwise the first
	 * outline's bounding box is cached, and the fit runs only while minX is still the sentinel
	 * that reset() restores.
	 */
	private void calculationScale() {
		if (isGridMap()) {
			if (scale == 0) {
				scale = cleanMapData.scale;
				minScale = scale;
				anbotScale = 350 / minScale/mNormal.getWidth();
				x_ = cleanMapData.x_;
				y_ = cleanMapData.y_;
			}
		} else {
			if (minX == Integer.MAX_VALUE && cleanMapData.pointlists.size() > 0) {
				for (Point point : cleanMapData.pointlists.get(0)) {
					minX = Math.min(minX, point.getX());
					minY = Math.min(minY, point.getY());
					maxX = Math.max(maxX, point.getX());
					maxY = Math.max(maxY, point.getY());
				}
				dWidth = maxX - minX;
				dHeight = maxY - minY;
				float width = getWidth();
				float height = getHeight();
				LogUtil.e(tag, height + "x" + width);
				// The tighter axis decides, with a 30 px margin. For example, a 1000x500 view and
				// a 4000x1000 map give 2 < 4, so scale is 4000/970 ≈ 4.12, and x_/y_ then centre
				// the map.
				if (width / height > dWidth / dHeight) {
					scale = dHeight / (height - 30);
				} else {
					scale = dWidth / (width - 30);
				}
				minScale = scale;
				anbotScale = 350 / minScale/mNormal.getWidth();
				x_ = width / 2.0f - (minX + dWidth / 2.0f) / scale;
				y_ = height / 2.0f - (minY + dHeight / 2.0f) / scale;
			}
		}
	}

	/**
	 * Fits the given outline to the measured view size whenever scale is 0, using the same
	 * tighter-axis rule and 30 px margin.
	 */
	private void calculationScale(List<Point> points) {
		if (scale == 0) {
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			for (Point point : points) {
				minX = Math.min(minX, point.getX());
				minY = Math.min(minY, point.getY());
				maxX = Math.max(maxX, point.getX());
				maxY = Math.max(maxY, point.getY());
			}
			float dWidth = maxX - minX;
			float dHeight = maxY - minY;
			float width = getMeasuredWidth();
			float height = getMeasuredHeight();
			if (width / height > dWidth / dHeight) {
				scale = dHeight / (height - 30);
			} else {
				scale = dWidth / (width - 30);
			}
			minScale = scale;
			anbotScale = 350 / minScale/mNormal.getWidth();
			x_ = width / 2.0f - (minX + dWidth / 2.0f) / scale;
			y_ = height / 2.0f - (minY + dHeight / 2.0f) / scale;
		}
	}


	public void setShowWifiArea(boolean showWifiArea) {
		this.showWifiArea = showWifiArea;
		postInvalidate();
	}

	public boolean isWifiAreaEmpty() {
		return cleanMapData.wfPoints == null || cleanMapData.wfPoints.isEmpty();
	}

	public void setCanselectArea(boolean status) {
		if (canSelectArea != status) {
			canSelectArea = status;
			postInvalidate();
		}
	}

	public boolean isAppointMode() {
		return isAppointMode;
	}

	public void setAppointMode(boolean isAppointMode) {
		this.isAppointMode = isAppointMode;
	}

	/**
	 * Does nothing when the view's context is not a BaseActivity.
	 */
	public void sendCommand(Document document) {
		if (!(getContext() instanceof BaseActivity)) {
			return;
		}
		BaseActivity baseActivity = (BaseActivity) getContext();
		baseActivity.sendCommand(document);
	}

	/**
	 * Clears every edit mode and forces a full refit on the next draw. It leaves the map data
	 * alone; resetMap clears that.
	 */
	public void reset() {
		scale = 0f;
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
		
		canTouch = true;
		setWorkNode = false;
		workNode = null;
		drawLine = null;
		canSelectArea = false;
		showWifiArea = false;
		
		eventType = -1;
		confimPoint = false;
		
		setObstacle = false;
		setObstacleLine = false;
		deleteVWall = false;
	}
	/**
	 * Removes walls, the track, both spot markers and the continue-sweep point from the shared
	 * data object.
	 */
	public void resetMap(){
		if (cleanMapData.vWallAdd!=null) {
			cleanMapData.vWallAdd.clear();
		}
		if (cleanMapData.vWallSet!=null) {
			cleanMapData.vWallSet.clear();
		}	
		if (cleanMapData.mCleanTrack!=null) {
			cleanMapData.mCleanTrack.clear();
		}
		cleanMapData.spotPointTempString = null;
		cleanMapData.spotPointString = null;
		cleanMapData.contiualSweepPoint = null;
	}
	public void setMapType(MAPTYPE type){
		mapType = type;
	}
	public MAPTYPE getMapType(){
		return mapType;
	}
	
	/**
	 * eventType 1 to 4 each load a marker bitmap. Other values keep the previous WorkNodePoint,
	 * while eventType still records the value.
	 */
	public void setSelectWorkNode(boolean setWorkNode,int eventType) {
		this.setSelectWorkNode(setWorkNode);
		this.eventType = eventType;
		switch (eventType) {
		case 1:
			WorkNodePoint = BitmapFactory.decodeResource(
					getResources(), R.drawable.patrol_point);
			break;
		case 2:
			WorkNodePoint = BitmapFactory.decodeResource(
					getResources(), R.drawable.notify_point);
			break;
		case 3:
			WorkNodePoint = BitmapFactory.decodeResource(
					getResources(), R.drawable.dian_jiadian);
			break;
		case 4:
			WorkNodePoint = BitmapFactory.decodeResource(
					getResources(), R.drawable.dev_point);
			break;
		default:
			break;
		}
	}
	public void setConfimPoint(boolean confimPoint){
		this.confimPoint = confimPoint;
		postInvalidate();
	}
	/**
	 * Lazily decodes the node icons the work-node flow draws; workNodeBg is loaded only by this
	 * and the other enable methods.
	 */
	public void setSelectWorkNode(boolean setWorkNode) {
		this.setWorkNode = setWorkNode;
		if (setWorkNode) {
			if (workCenter == null) {
				workCenter = BitmapFactory.decodeResource(getResources(),
						R.drawable.select_work_node);
			}
			if (workNodeBg == null) {
				workNodeBg = BitmapFactory.decodeResource(getResources(),
						R.drawable.select_work_bg);
			}
			if (workNodeDelete == null) {
				workNodeDelete = BitmapFactory.decodeResource(getResources(),
						R.drawable.delete_work_node);
			}
			if (workNodeConfim == null) {
				workNodeConfim = BitmapFactory.decodeResource(getResources(),
						R.drawable.confim_work_node);
			}
		}
	}

	/**
	 * Disables every touch, not just zooming.
	 */
	public void closeZoom() {
		canTouch = false;
	}

	public List<Integer> getAreaSelect() {
		List<Integer> selectAreaIds = new ArrayList<Integer>();
		if (!cleanMapData.saPoint.isEmpty()) {
			for (Integer area_id : cleanMapData.saPoint.keySet()) {
				AreaPoint areaPoint = cleanMapData.saPoint.get(area_id);
				if (areaPoint.isSelect()) {
					selectAreaIds.add(area_id);
				}
			}

		}
		return selectAreaIds;
	}
	public ArrayList<AreaPoint> getAreaSelected() {
		ArrayList<AreaPoint> select_id = new ArrayList<AreaPoint>();
		if (!cleanMapData.saPoint.isEmpty()) {
			for (Integer area_id : cleanMapData.saPoint.keySet()) {
				AreaPoint areaPoint = cleanMapData.saPoint.get(area_id);
				if (areaPoint.isSelect()) {
					select_id.add(areaPoint);
				}
			}
		}
		return select_id;
	}

	/**
	 * points is a point string such as getObstacleStrings builds. voidID is the wall id as text,
	 * or empty for a wall the device never received.
	 */
	public interface OnMapChangeListener {
		public void changePoint(String points, String voidID, OPT optType,
				CHANGETYPE pointTYPE);
	}

	public enum OPT {
		DEL, UPDATE, ADD
	}

	public enum CHANGETYPE {
		POINT, SPOTPOINT, RECTANGLEVW, LINEARVW
	}

	OnMapChangeListener onMapChangeListener;

	public void setOnMapChangeListener(OnMapChangeListener l) {
		onMapChangeListener = l;
		postInvalidate();
	}

	private OnWorkNodeSelectListener onWorkNodeSelectListener;

	public void setOnWorkNodeSelectListener(OnWorkNodeSelectListener l) {
		this.onWorkNodeSelectListener = l;
	}

	/**
	 * Route editing is switched on only when there is a non-empty drawLine.
	 */
	public void setCanChangeWorkNode(boolean flags) {
		if (flags && drawLine != null && drawLine.size() > 0) {
			this.changeWorkNode = true;
		} else {
			this.changeWorkNode = false;
		}
		postInvalidate();
	}

	
	/**
	 * Returns the live map, which stays null until the first air-clean node edit.
	 */
	public LinkedHashMap<String, Point> getAirCleanMap() {
		return airCleanMap;
	}

	public void setAirCleanPointEnable(boolean enable) {
		this.airCleanPointEnable = enable;
		if (airCleanPoint == null) {
			airCleanPoint = BitmapFactory.decodeResource(getResources(),
					R.drawable.aircleanpoint);
		}
		if (workCenter == null) {
			workCenter = BitmapFactory.decodeResource(getResources(),
					R.drawable.select_work_node);
		}
		if (workNodeBg == null) {
			workNodeBg = BitmapFactory.decodeResource(getResources(),
					R.drawable.select_work_bg);
		}
		if (workNodeDelete == null) {
			workNodeDelete = BitmapFactory.decodeResource(getResources(),
					R.drawable.delete_work_node);
		}
		if (workNodeConfim == null) {
			workNodeConfim = BitmapFactory.decodeResource(getResources(),
					R.drawable.confim_work_node);
		}
		postInvalidate();
	}

	public void changeAirCleanPointEnable(boolean enable) {
		this.changeAirCleanPoint = enable;
		if (workCenter == null) {
			workCenter = BitmapFactory.decodeResource(getResources(),
					R.drawable.select_work_node);
		}
		if (workNodeBg == null) {
			workNodeBg = BitmapFactory.decodeResource(getResources(),
					R.drawable.select_work_bg);
		}
		if (workNodeDelete == null) {
			workNodeDelete = BitmapFactory.decodeResource(getResources(),
					R.drawable.delete_work_node);
		}
		if (workNodeConfim == null) {
			workNodeConfim = BitmapFactory.decodeResource(getResources(),
					R.drawable.confim_work_node);
		}		
		showDelRoutePoint = false;
		touchPoint = null;
		postInvalidate();
	}

	/**
	 * Same format as getNewLines, but points marked invalid by a delete are left out; a leg whose
	 * points are all invalid gives {}.
	 */
	public String getAirCleanLine() {
		if (airCleanLinePoints == null || airCleanLinePoints.size() == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < airCleanLinePoints.size(); i++) {
			if (i != 0) {
				buffer.append(",");
			}
			List<Point> linePoints = this.airCleanLinePoints.get(i);
			buffer.append("{");
			boolean firstPoint = true;
			for (int j = 0; j < linePoints.size(); j++) {
				Point p = linePoints.get(j);
				if (!p.isValid()) {
					continue;
				}
				if (firstPoint) {
					buffer.append(p.getPointStringNotAngle());
					firstPoint = false;
				} else {
					buffer.append(",");
					buffer.append(p.getPointStringNotAngle());
				}
			}
			buffer.append("}");
		}
		return buffer.toString();
	}

	/**
	 * null clears both air-clean structures. Otherwise the legs replace the old ones and are
	 * flattened into airCleanLine, and any half-finished edit is dropped.
	 */
	public void resetAirCleanLines(List<List<Point>> lines) {
		if (lines==null) {
			airCleanLinePoints=null;
			airCleanLine=null;
			postInvalidate();
			return;
		}
		if (airCleanLinePoints==null) {
			airCleanLinePoints = lines;
		}else {
			airCleanLinePoints.clear();
			airCleanLinePoints.addAll(lines);
		}
		
		airCleanLine = new ArrayList<Point>();
		for(List<Point> pointList:lines){
			airCleanLine.addAll(pointList);
		}
		editPoint = null;
		showDelRoutePoint = false;
		touchPoint = null;
		addIndex = -1;
		updatePoint = null;
		postInvalidate();
	}
	/**
	 * flags true replaces the old legs and rebuilds the flattened line; false only appends, and
	 * nothing is redrawn.
	 */
	public void addAirCleanLines(List<List<Point>> lines,boolean flags) {
		lineFlags = flags;
		if (airCleanLinePoints==null) {
			airCleanLinePoints = lines;
		}else {
			if (lineFlags) {
				airCleanLinePoints.clear();
			}
			airCleanLinePoints.addAll(lines);
		}
		
		if (lineFlags) {
			airCleanLine = new ArrayList<Point>();
			for(List<Point> pointList:lines){
				airCleanLine.addAll(pointList);
			}
			postInvalidate();
		}
	}
	public int getCleanType(){
		return cleanMapData.cleanType;
	}
	
	/**
	 * Wall drawing and wall deleting exclude each other, so turning drawing on clears delete mode.
	 */
	public void setObstacleEnable(boolean obEnable){
		this.setObstacle = obEnable;
		if (obEnable) {
			deleteVWall = false;
		}
		postInvalidate();
	}
	public void setObstacleLineEnable(boolean obEnable){
		this.setObstacleLine = obEnable;
		if (obEnable) {
			deleteVWall = false;
		}
		postInvalidate();
	}
	/**
	 * A wall is pending when it is the last entry of vWallAdd and its addTime is still 0.
	 */
	public boolean hasUnAddVWall(){
		if (cleanMapData.vWallAdd.size()>0) {
			VirtualWall virtualWall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size()-1);
			if (virtualWall.getAddTime()==0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Same report as the confirm button, without the legality check.
	 */
	public void saveVWall(){
		if (cleanMapData.vWallAdd==null||cleanMapData.vWallAdd.size()==0) {
			return;
		}
		VirtualWall virtualWall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size()-1);
		if (virtualWall.getAddTime()==0) {
			if (onMapChangeListener != null) {
				if (virtualWall.getPoints().size() > 2) {
					onMapChangeListener.changePoint(
							getObstacleStrings(virtualWall.getPoints()), "" + virtualWall.getVid(),
							OPT.ADD, CHANGETYPE.RECTANGLEVW);
				} else {
					onMapChangeListener.changePoint(
							getObstacleStrings(virtualWall.getPoints()), "" + virtualWall.getVid(),
							OPT.ADD, CHANGETYPE.LINEARVW);
				}
				virtualWall.setAddTime(System.currentTimeMillis());
			}
		}
	}
	public void removeUnAddVWall(){
		if (cleanMapData.vWallAdd.size()>0) {
			VirtualWall virtualWall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size()-1);
			if (virtualWall.getAddTime()==0) {
				cleanMapData.vWallAdd.remove(virtualWall);
			}
		}
	}
	
	public void clearObstacle(){
		if (obstaclePoints!=null) {
			obstaclePoints.clear();
			postInvalidate();
		}
	}
	
	/**
	 * Corners of the dragged rectangle in map units, with y negated on grid maps. A line wall
	 * keeps only corners 1 and 3, the diagonal: start (100,200) and end (300,250) give a line from
	 * the end corner to the start corner.
	 */
	private List<Point> getObstacleArea(){
		List<Point> points = new ArrayList<Point>();
		Point point1;
		Point point2;
		Point point3;
		Point point4;
		if (isGridMap()) {
			point1 = new Point((int)((endX-x_)*(scale / startScale)),(int) -((endY-y_)*(scale / startScale)));
			point2 = new Point((int)((endX-x_)*(scale / startScale)),(int) -((startY-y_)*(scale / startScale)));
			point3 = new Point((int)((startX-x_)*(scale / startScale)),(int) -((startY-y_)*(scale / startScale)));
			point4 = new Point((int)((startX-x_)*(scale / startScale)),(int) -((endY-y_)*(scale / startScale)));
		}else {
			point1 = new Point((int)((endX-x_)*(scale / startScale)),(int) ((endY-y_)*(scale / startScale)));
			point2 = new Point((int)((endX-x_)*(scale / startScale)),(int) ((startY-y_)*(scale / startScale)));
			point3 = new Point((int)((startX-x_)*(scale / startScale)),(int) ((startY-y_)*(scale / startScale)));
			point4 = new Point((int)((startX-x_)*(scale / startScale)),(int) ((endY-y_)*(scale / startScale)));
		}
		
		points.add(point1);
		LogUtil.e(tag, "getObstacleArea :"+point1.toString()+point2.toString()+point3.toString()+point4.toString());
		if (setObstacle) {
			points.add(point2);
		}
		points.add(point3);
		if (setObstacle) {
			points.add(point4);
		}
		return points;
	}
	
	/**
	 * With no corner grabbed, the pending wall follows the finger. If none is pending, a rectangle
	 * starts once both axes have moved at least 10 dp, and a line once either has. Once vWallSet
	 * holds 50 walls, one dialog is shown, and closing it discards the pending wall. A grabbed
	 * corner on a non-grid map that started inside the outline may not leave it.
	 */
	private void resetObstaclePoint(MotionEvent event) {
		if (touchPoint == null) {
			LogUtil.e(tag, "resetObstaclePoint touchPoint == null");
			if (isGridMap()) {
				float touch_x = (event.getX() / mScaleFactor) + clipBounds_canvas.left;
				float touch_y = (event.getY() / mScaleFactor)+ clipBounds_canvas.top;
				endX = touch_x;
				endY = touch_y;
			}else {
				endX = event.getX();
				endY = event.getY();
			}
			if (cleanMapData.vWallAdd.size()>0&&cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size()-1).getAddTime()==0) {
				LogUtil.e(tag, "resetObstaclePoint vWallAdd.size()>0");
				VirtualWall virtualWall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size()-1);
				virtualWall.setPoints(getObstacleArea());
				postInvalidate();
				return;
			}else {
				int minCount = ElnolorUtil.dp2px(getContext(), 10);
				if (setObstacle&&Math.abs(endX-startX)>=minCount&&Math.abs(endY-startY)>=minCount) {
					LogUtil.e(tag, "resetObstaclePoint vWallAdd.add Obstacle");
					VirtualWall virtualWall = new VirtualWall();
					// The negated start x serves as a temporary id; vWallDelete skips reporting
					// negative ids.
					int id = -(int)startX;
					virtualWall.setVid(id);
					virtualWall.setPoints(getObstacleArea());
					cleanMapData.vWallAdd.add(virtualWall);
				}else if(setObstacleLine&&(Math.abs(endX-startX)>=minCount||Math.abs(endY-startY)>=minCount)){
					LogUtil.e(tag, "resetObstaclePoint vWallAdd.add Obstacle Line");
					VirtualWall virtualWall = new VirtualWall();
					int id = -(int)startX;
					virtualWall.setVid(id);
					virtualWall.setPoints(getObstacleArea());
					cleanMapData.vWallAdd.add(virtualWall);
				}
			}
			if (cleanMapData.vWallSet.size()>=50&&!tipDailogShowFlag) {
				tipDailogShowFlag = true;
				((BaseActivity)getContext()).showDialogTip(getContext().getString(R.string.vwall_max_tip),
						getContext().getString(R.string.I_KONW), null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tipDailogShowFlag = false;
								removeUnAddVWall();
								setDelVWall(false);
							}
						}, null,new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								tipDailogShowFlag = false;
								removeUnAddVWall();
								setDelVWall(false);
							}
						});
				return;
			}
		} else {
			LogUtil.e(tag, "resetObstaclePoint touchPoint not null");
			if (isGridMap()) {
				updateVWallPoint(event);
			}else {
				List<Point> pointlist = cleanMapData.pointlists.get(0);
				Path path = getPath(pointlist);
				if (isContentPoint(path, touchPoint)) {
					if (isContentPoint(path, (int) event.getX(), (int) event.getY())) {
						updateVWallPoint(event);
					}
				}else{
					updateVWallPoint(event);
				}
			}
		}
		postInvalidate();
	}

	/**
	 * Moves the grabbed corner to the touch in map units, with y negated on grid maps. ACTION_UP
	 * releases the corner.
	 */
	public void updateVWallPoint(MotionEvent event) {
		if (isGridMap()) {
			float touch_x = (event.getX() / mScaleFactor) + clipBounds_canvas.left;
			float touch_y = (event.getY() / mScaleFactor)+ clipBounds_canvas.top;
			touchPoint.setX((int) ((touch_x - x_) * (scale / startScale)));
			touchPoint.setY((int) -((touch_y - y_) * (scale / startScale)));
		} else {
			touchPoint.setX((int) ((event.getX() - x_) * (scale / startScale)));
			touchPoint.setY((int) ((event.getY() - y_) * (scale / startScale)));
		}
		if (MotionEvent.ACTION_UP == event.getAction()) {
			touchPoint = null;
		}
	}
	
	/**
	 * Joins the points into one bracketed list. Any [ or ] inside each point's string is removed,
	 * so points rendering as [1,2] and [3,4] give [1,2,3,4]. Grid maps use the XY form. No points
	 * gives null.
	 */
	public String getObstacleStrings(List<Point> points) {
		if (points == null || points.size() == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i < points.size(); i++) {
			Point p = points.get(i);
			if (i != 0) {
				buffer.append(",");
			}
			if(isGridMap()){
				buffer.append(p.getPointStringNotAngleXY().replace("[", "").replace("]", ""));
			}else {
				buffer.append(p.getPointStringNotAngle().replace("[", "").replace("]", ""));
			}
		}
		
		buffer.append("]");
		return buffer.toString();
	}
	
	/**
	 * Loads the spot icons lazily, then records the flag.
	 */
	public void setSpotPurify(Boolean spot){
		if (workCenter == null) {
			workCenter = BitmapFactory.decodeResource(getResources(),
					R.drawable.select_work_node);
		}
		if (spotPoint == null) {
			spotPoint = BitmapFactory.decodeResource(getResources(),
					R.drawable.spot_point);
		}
		if (workNodeBg == null) {
			workNodeBg = BitmapFactory.decodeResource(getResources(),
					R.drawable.select_work_bg);
		}
		if (workNodeDelete == null) {
			workNodeDelete = BitmapFactory.decodeResource(getResources(),
					R.drawable.delete_work_node);
		}
		if (workNodeConfim == null) {
			workNodeConfim = BitmapFactory.decodeResource(getResources(),
					R.drawable.confim_work_node);
		}
		spotPurify = spot;
		postInvalidate();
	}
	
	/**
	 * Confirmed spots are drawn as icons. The candidate spot also gets the delete button above it
	 * and the confirm button below it.
	 */
	private void drawSpotPoint(Canvas canvas) {
		if (spotPoints!=null&&spotPoints.size()>0) {
			for(Point p:spotPoints){
				float touch_x = p.getX(x_, scale / startScale);
				float touch_y = p.getY(y_, scale / startScale);
				drawBitmap(canvas, spotPoint, touch_x, touch_y);
			}
		}
		if (touchPoint != null && showDelSpotPoint) {
			float touch_x = touchPoint.getX(x_, scale / startScale);
			float touch_y = touchPoint.getY(y_, scale / startScale);
			drawBitmap(canvas, workNodeBg, touch_x, touch_y);
			drawBitmap(canvas, workNodeDelete, touch_x, touch_y
					- workNodeBg.getHeight() / 2);
			drawBitmap(canvas, workNodeConfim, touch_x, touch_y
					+ workNodeBg.getHeight() / 2);
			drawBitmap(canvas, spotPoint, touch_x, touch_y);
		}
	}
	
	public List<Integer> getlastAreaSelect() {
		List<Integer> selectAreaIds = new ArrayList<Integer>();
		if (!cleanMapData.saPoint.isEmpty()) {
			for (Integer area_id : cleanMapData.saPoint.keySet()) {
				AreaPoint areaPoint = cleanMapData.saPoint.get(area_id);
				if (areaPoint.isSelect()) {
					selectAreaIds.add(area_id);
				}
			}
		}
		return selectAreaIds;
	}
	
	/**
	 * Sets lastCleanType to 0, clears every selection, then selects the given ids. Unknown ids are
	 * ignored, and the view is not redrawn.
	 */
	public void resetSelectArea(List<Integer> areaSelectIds) {
		cleanMapData.lastCleanType = 0;
		if (!cleanMapData.saPoint.isEmpty()) {
			for (Integer area_id : cleanMapData.saPoint.keySet()) {
				AreaPoint areaPoint = cleanMapData.saPoint.get(area_id);
				if (areaPoint!=null) {
					areaPoint.setSelect(false);
				}
				
			}
		}
		if (areaSelectIds!=null&&areaSelectIds.size()!=0) {
			for(Integer id:areaSelectIds){
				AreaPoint areaPoint = cleanMapData.saPoint.get(id);
				if (areaPoint!=null) {
					areaPoint.setSelect(true);
				}				
			}
		}
	}
	
	
	/**
	 * The temporary marker wins over the saved one. Grid strings a,b become Point(a,b) and others
	 * Point(b,a), undoing the storage order. Parse errors are caught, so a bad string draws
	 * nothing. The marker is scaled like the robot icons, with its bottom on the point.
	 */
	public void dingDianHuiZhi(Canvas canvas){
		if ( !TextUtils.isEmpty(cleanMapData.spotPointString)||!TextUtils.isEmpty(cleanMapData.spotPointTempString) ) {
			canvas.save();
			try {
				String s = !TextUtils.isEmpty(cleanMapData.spotPointTempString)?cleanMapData.spotPointTempString: cleanMapData.spotPointString ;
				String[] stringArray = s.split(",");
				Point markerPoint=new Point(Integer.parseInt(stringArray[0]), Integer.parseInt(stringArray[1]));
				if (!isGridMap()) {
					markerPoint = new Point(Integer.parseInt(stringArray[1]),Integer.parseInt(stringArray[0]));					
				}
				int textOffSet = bitmap.getWidth()-10;
				mPaint.setTextSize(textOffSet);
				
				Rect src1 = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				float markerX = markerPoint.getX(x_, scale / startScale);
				float markerY;
				if (isGridMap()) {
					markerY= markerPoint.getMirrorY(y_, scale / startScale);
				}else {
					markerY= markerPoint.getY(y_, scale / startScale);
				}
				
				float width = bitmap.getWidth() / 2*anbotScale;
				float height = bitmap.getHeight() / 2*anbotScale;
				width*=minScale*startScale/scale;
				height*=minScale*startScale/scale;
				RectF dst1 = new RectF(markerX - width, markerY -height*2, markerX + width, markerY);
				canvas.drawBitmap(bitmap, src1, dst1, mPaint);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
			canvas.restore();
		}
	}
	
	Bitmap airQuality;
	/**
	 * Grid canvas zoom, kept in 0.33..3 by ScaleListener and reset to 1 by resetScaleMapData.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Grid canvas pan in screen pixels, applied by scaleMap before the zoom.
	 */
	float moveX;
	float moveY;
	private int xMoveDiff;
	private ScaleGestureDetector mScaleDetector;
	private int mAnimAngle;
	private int mAnimY;
	private int mAnimX;
	private boolean setObstacle = false;
	private boolean setObstacleLine = false;
	private SelectAreaLister selectAreaLister;
	
	public void addSelectAreaLister(SelectAreaLister selectAreaLister){
		this.selectAreaLister = selectAreaLister;
	}

	public void addSelectSelect_DingDian(Select_DingDian select_DingDian){
		this.select_DingDian = select_DingDian;
	}
	
	Bitmap mNormal;
	Bitmap mWork;
	private Select_DingDian select_DingDian;
	
	public interface Select_DingDian{
		void is_XianShi(boolean bl);
	}
	
	public interface SelectAreaLister{
		 void getCount(List<Integer> list);
	}

	public interface OnWorkNodeSelectListener {
		public void onWorkNodeSelectListener(Point point);
	}
	
	/**
	 * A pending wall is legal when its region overlaps any area polygon on grid maps, or the first
	 * outline polygon otherwise. The last wall in vWallAdd is the one tested, so the list must not
	 * be empty.
	 */
	public boolean judgeVWallisLegal(){
		List<VirtualWall> points = cleanMapData.vWallAdd;
		List<Point> virtualPoint = points.get(cleanMapData.vWallAdd.size()-1).getPoints();
		
		Region r0 = new Region();
		if (virtualPoint.size() == 4) {
			Path path = getPath(virtualPoint);
			RectF rectF = new RectF();
			path.computeBounds(rectF, true);
			r0.setPath(path, new Region((int) rectF.left, (int) rectF.top,
					(int) rectF.right, (int) rectF.bottom));
		} else {
			// widen a line wall by one pixel's worth of map units so it has an area to intersect
			Point point1 = virtualPoint.get(0);
			Point point2 = virtualPoint.get(1);
			// One pixel's worth of map units: an effective scale of 10 widens the wall by 10
			// units. A vertical wall is widened in x, any other in y.
			int w = (int) Math.ceil(scale / startScale);
			List<Point> points2 = new ArrayList<Point>();
			if (point2.getX()-point1.getX() == 0) {
				points2.addAll(virtualPoint);
				points2.add(new Point(point2.getX()+w,point2.getY()));
				points2.add(new Point(point1.getX()+w,point1.getY()));
			}else {
				points2.addAll(virtualPoint);
				points2.add(new Point(point2.getX(),point2.getY()+w));
				points2.add(new Point(point1.getX(),point1.getY()+w));
			}
			Path path = getPath(points2);
			RectF rectF = new RectF();
			path.computeBounds(rectF, true);
			// the clip is the band's bounds rounded out, so a band that starts past a pixel's middle keeps its pixel
			r0.setPath(path, new Region((int) Math.floor(rectF.left), (int) Math.floor(rectF.top),
					(int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom)));
		}
		if (isGridMap()) {
			if (cleanMapData != null && cleanMapData.saPoint != null && !cleanMapData.saPoint.isEmpty()) {
				for (Integer key : cleanMapData.saPoint.keySet()) {
					AreaPoint areaPoint = cleanMapData.saPoint.get(key);
					if (areaPoint!=null&&areaPoint.getPoints()!=null&&areaPoint.getPoints().size()>0) {
						Path path = getPath(areaPoint.getPoints());
						Region r1 = new Region();
						RectF rectF1 = new RectF();
						path.computeBounds(rectF1, true);
						r1.setPath(path, new Region((int) rectF1.left, (int) rectF1.top,
								(int) rectF1.right, (int) rectF1.bottom));
						// op(INTERSECT) stores the overlap in r1 and returns true when it is
						// non-empty.
						if (r1.op(r0, Region.Op.INTERSECT)) {
							return true;
						}
					}
				}
			}
		}else {
			List<Point> pointlist = cleanMapData.pointlists.get(0);
			Path path = getPath(pointlist);
			Region r1 = new Region();
			RectF rectF1 = new RectF();
			path.computeBounds(rectF1, true);
			r1.setPath(path, new Region((int) rectF1.left, (int) rectF1.top,
					(int) rectF1.right, (int) rectF1.bottom));
			if (r1.op(r0, Region.Op.INTERSECT)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Delete mode turns both wall-drawing modes off first, so only one wall mode is active.
	 */
	public void setDelVWall(boolean deleteVWall) {
		if (deleteVWall) {
			setObstacleEnable(false);
			setObstacleLineEnable(false);
		}
		this.deleteVWall = deleteVWall;
		postInvalidate();
	}

	public boolean isDeleteVWall() {
		return deleteVWall;
	}

	/**
	 * Posted to the view's queue, so it may be called from any thread.
	 */
	private void showToast(final String string) {
		post(new Runnable() {
			public void run() {
				Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private Dialog dialog_dingDian_qingSao;
	Bitmap bitmap;
	private List<Point> drawLine;
	private List<List<Point>> linePoints;
	Bitmap mAreaNomal;
	Bitmap mAreaSelect;
	Bitmap chargeSolt;
	Bitmap workCenter;
	Bitmap workNodeDelete;
	Bitmap workNodeConfim;
	Bitmap workNodeBg;
	Point workNode;
	Bitmap WorkNodePoint;
	private boolean setWorkNode = false;
	int eventType = -1;
	boolean confimPoint = false;
	boolean changeWorkNode = false;
	private boolean airCleanPointEnable = false;
	private boolean changeAirCleanPoint = false;
	
	private List<List<Point>> airCleanLinePoints;
	private LinkedHashMap<String, Point> airCleanMap;
	Bitmap airCleanPoint;
	private boolean showDelRoutePoint = false;
	private boolean showDelSpotPoint = false;
	private List<Point> airCleanLine;
	private List<Point> acRoutePoint;
	
	private Point editPoint = null;
	
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
            // Clamped to 0.33..3: a factor of 1.5 at zoom 2.5 gives 3.75, which is capped at 3.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.33f, Math.min(mScaleFactor, 3.0f));
            invalidate();
            return true;
        }
    }
	
	Bitmap continualSweepSolt;
	Bitmap spotPoint;
	private boolean spotPurify = false;

	private boolean deleteVWall = false;

	HashMap<Integer, List<Point>> obstacleList;
	HashMap<Integer, List<Point>> obPoints;

	List<Point> obstaclePoints;

	int current_x;
	int current_y;
	private MODE mode = MODE.NONE;
	/**
	 * -1 means no new route node is pending; resetUpdatePoint inserts only when it is above 0.
	 */
	private int addIndex = -1;
	private Point updatePoint = null;
	/**
	 * Shared by route-node drags, wall-corner drags and the candidate spot; each flow sets it back
	 * to null when it finishes.
	 */
	Point touchPoint = null;
	/**
	 * true means the last line update replaced the lines, so the next addLines clears before
	 * adding.
	 */
	private boolean lineFlags = true;
	private boolean showAllLine = false;

	/**
	 * Accumulated grid pinch ratio. onPointerDown multiplies in the last startGridScale, and
	 * onTouchMove clamps the product.
	 */
	protected float preStartScale = 1f;
	protected float startGridScale = 1f;

	/**
	 * Sentinels mean the outline bounds are not cached yet; reset() restores them.
	 */
	private int minX = Integer.MAX_VALUE;
	private int minY = Integer.MAX_VALUE;
	private int maxX = Integer.MIN_VALUE;
	private int maxY = Integer.MIN_VALUE;
	float dWidth;
	float dHeight;

	// converts a raw trace coordinate to map units
	private float getXY(float inputs) {
		// For example, an input of 2100 gives (2100 - 2000) * 10 = 1000.
		return (inputs - 2000) * 10;
	}

	// true when value lies between the two bounds, widened by margin on both sides
	boolean betweenPoint(float value, float bound1, float bound2, float margin) {
		// The bounds may come in either order. For example, betweenPoint(5, 10, 0, 2) swaps them
		// to 0..10 and accepts anything in -2..12.
		if (bound1 > bound2) {
			float temp = bound2;
			bound2 = bound1;
			bound1 = temp;
		}
		return value > bound1 - margin && value < bound2 + margin;
	}

	/**
	 * Set while the wall-limit dialog is open, so each move event doesn't open another one.
	 */
	private boolean tipDailogShowFlag;

}
