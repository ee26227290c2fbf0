/*
 * Draws a map on which the user places work nodes and on which a route is shown. When node
 * selection is on, a tap inside the first map outline creates a pending node. Later taps on its
 * delete or confirm buttons either drop the node or report it to the listener and append it to the
 * recorded node list. drawLines draws the route as a red dashed stroke plus node markers, picked
 * by the event type, the confirm flag and the change flag that callers set. getNewLines turns the
 * map data's line point lists into a brace-delimited string.
 */
package com.elnolor.ecosphere.anbot.unibot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.MovingDeeanbotMapData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.ElnolorUtil;

import java.util.ArrayList;
import java.util.List;

//移动设备地图
public class EcoWorkNodeMap extends EcoUnibotMap {

	public EcoWorkNodeMap(Context context) {
		super(context);
	}

	public EcoWorkNodeMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EcoWorkNodeMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Gates all tap handling in onTouchUp and is changed only through setSelectWorkNode.
	 */
	private boolean setWorkNode = false;// 当前是否可以设置充电桩和打扰勿扰
	Point workNode;// 当前设置充电桩和打扰勿扰坐标
	/**
	 * When true, the newest recorded node is drawn with the event-type marker instead of the
	 * center bitmap; confirming a node resets it to false.
	 */
	boolean confimPoint = false;

	public interface OnWorkNodeSelectListener {
		void onWorkNodeSelectListener(Point point);
	}

	/**
	 * Receives the pending node when its confirm button is tapped, before the node is recorded; it
	 * may be null.
	 */
	private OnWorkNodeSelectListener onWorkNodeSelectListener;

	/**
	 * Acts only on a release in DOWN mode with selection on; the parent handler runs afterwards in
	 * every case.
	 */
	@Override
	protected void onTouchUp(MotionEvent event) {
		if (mode == MODE.DOWN) {
			if (setWorkNode) {
				if (workNode == null) {
					// 只有落在第一个区域内的点击才会生成工作点
					for (int i = 0; i < ((List) mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE_ALL)).size(); i++) {
						// Every outline that contains the tap is visited and the last match wins,
						// so a tap inside outline 0 that also falls in a later outline leaves no
						// pending node.
						if (isContentPoint(getPath((List) ((List) mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE_ALL)).get(i)), (int) event.getX(),
								(int) event.getY())) {
							if (i == 0) {
								// Stores map coordinates: the tap's offset from the map origin,
								// multiplied by scale/startScale.
								workNode = new Point((int) ((event.getX() - x_) * (scale / startScale)),
										(int) ((event.getY() - y_) * (scale / startScale)));
							} else {
								workNode = null;
							}
						}
						// This sits inside the loop, so a redraw is requested once per outline.
						this.postInvalidate();
					}
				} else {
					float workx = workNode.getX(x_, scale / startScale);
					float worky = workNode.getY(y_, scale / startScale);
					// The hit boxes match the drawn buttons: delete is centered half a background
					// height above the node, and confirm the same distance below.
					RectF rect = getBitmapDst(
							((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODEDELETE_BITMAP),
							workx, worky - ((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODEBG_BITMAP).getHeight() / 2);
					RectF rect2 = getBitmapDst(
							((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODECONFIM_BITMAP),
							workx, worky + ((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODEBG_BITMAP).getHeight() / 2);
					// 点击可以设置工作点
					if (rect.contains(event.getX(), event.getY())) {
						workNode = null;
						this.postInvalidate();
					} else if (rect2.contains(event.getX(), event.getY())) {
						if (onWorkNodeSelectListener != null) {
							onWorkNodeSelectListener.onWorkNodeSelectListener(workNode);
						}
						// The node is recorded after the listener runs; clearing workNode then
						// lets the next tap start a new node.
						addWorkNodePoint(workNode);
						confimPoint = false;
						workNode = null;
						this.postInvalidate();
					}
				}

			}
		}
		super.onTouchUp(event);

	}

	/**
	 * Draws the pending node as background and center images with delete and confirm buttons; if
	 * these offsets change, the hit boxes in onTouchUp must change the same way.
	 */
	@Override
	protected void drawSelectWorkNode(Canvas canvas) {
		if (workNode != null) {
			float workx = workNode.getX(x_, scale / startScale);
			float worky = workNode.getY(y_, scale / startScale);
			drawBitmap(canvas, ((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODEBG_BITMAP), workx, worky);
			drawBitmap(canvas,
					((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKCENTER_BITMAP), workx, worky);
			drawBitmap(canvas, ((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODEDELETE_BITMAP),
					workx, worky - ((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODEBG_BITMAP).getHeight() / 2);
			drawBitmap(canvas,
					((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODECONFIM_BITMAP), workx, worky
							+ ((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKNODEBG_BITMAP).getHeight() / 2);
		}
		super.drawSelectWorkNode(canvas);
	}

	private boolean lineFlags = false;// 根据标识判断是否绘制巡航路线

	private boolean showAllLine = false;

	@Override
	protected void drawLines(Canvas canvas) {
		// Route parts are drawn only when setLineFlags has turned them on and the drawn line has
		// at least two points; the parent still draws in every case.
		if (lineFlags) {
			if (((MovingDeeanbotMapData) mapData).getDrawLine() != null
					&& ((MovingDeeanbotMapData) mapData).getDrawLine().size() > 1) {
				mPaint.setColor(Color.RED);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3));
				// The dash pattern is 10 on and 5 off, repeated, with phase 1.
				DashPathEffect effects = new DashPathEffect(new float[] { 10, 5, 10, 5 }, 1);
				mPaint.setPathEffect(effects);
				// The map data's flag chooses between drawing every stored line and drawing only
				// the single drawn line.
				if (((MovingDeeanbotMapData) mapData).isShowAllLine()) {
					for (int j = 0; j < ((MovingDeeanbotMapData) mapData).getLinePoints().size(); j++) {
						canvas.drawPath(getPath((List) ((MovingDeeanbotMapData) mapData).getLinePoints().get(j)), mPaint);
					}

					// 画路线上已经设置的巡航点
					if (workNodePoints != null && workNodePoints.size() > 1) {
						// Stops one short of the end because the newest node is drawn separately
						// below; earlier nodes get a marker only for event type 1.
						for (int i = 0; i < workNodePoints.size() - 1; i++) {
							// 1: 巡航监控点
							if (eventType == 1 && WorkNodePoint != null) {
								Point p = workNodePoints.get(i);
								float px = p.getX(x_, scale / startScale);
								float py = p.getY(y_, scale / startScale);
								drawBitmapBottom(canvas, WorkNodePoint, px, py);

							}
						}
					}
				} else {
					// Builds one polyline that starts at the first drawn point and joins each
					// later point to it.
					Path path = new Path();
					for (int i = 0; i < ((MovingDeeanbotMapData) mapData).getDrawLine().size(); i++) {
						Point p = ((MovingDeeanbotMapData) mapData).getDrawLine().get(i);
						float px = p.getX(x_, scale / startScale);
						float py = p.getY(y_, scale / startScale);
						if (i == 0) {
							path.moveTo(px, py);
						} else {
							path.lineTo(px, py);
						}

					}

					canvas.drawPath(path, mPaint);

				}

				// Clears the dash so later drawing with the shared paint is solid.
				mPaint.setPathEffect(null);

				if (changeWorkNode) {
					// Marks only interior points: on a five-point line, indices 1 to 3 get the
					// center bitmap and both ends are skipped.
					for (int j = 1; j < ((MovingDeeanbotMapData) mapData).getDrawLine().size() - 1; j++) {
						Point p = ((MovingDeeanbotMapData) mapData).getDrawLine().get(j);
						float px = p.getX(x_, scale / startScale);
						float py = p.getY(y_, scale / startScale);
						drawBitmap(canvas, ((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKCENTER_BITMAP), px, py);
					}
				}
				// 多余的巡航点，即在未设置成功前绘制在组装前
				if (workNodePoints != null && workNodePoints.size() > 0) {
					// Whenever the list is not empty, the newest node gets a marker: the
					// event-type image if it is confirmed and loaded, otherwise the center bitmap.
					int i = workNodePoints.size() - 1;
					Point p = workNodePoints.get(i);
					float px = p.getX(x_, scale / startScale);
					float py = p.getY(y_, scale / startScale);
					if (confimPoint && WorkNodePoint != null) {
						drawBitmapBottom(canvas, WorkNodePoint, px, py);
					} else {
						drawBitmap(canvas, ((MovingDeeanbotMapData) mapData).getImage(MovingDeeanbotMapData.WORKCENTER_BITMAP), px, py);
					}

				}

			}
		}
		super.drawLines(canvas);

	}

	/**
	 * Returns a rectangle of the bitmap's size centered on the point. The halves use integer
	 * division, so a 45-pixel-wide bitmap spans 22 pixels on each side.
	 */
	private RectF getBitmapDst(Bitmap bp, float px, float py) {
		float bmpW = bp.getWidth() / 2;
		float bmpH = bp.getHeight() / 2;
		return new RectF(px - bmpW, py - bmpH, px + bmpW, py + bmpH);
	}

	/** 记录路线上巡航点 */
	private List<Point> workNodePoints;

	/** 添加路线巡航点 */
	private void addWorkNodePoint(Point point) {
		// The list is created on the first confirmed node.
		if (workNodePoints == null) {
			workNodePoints = new ArrayList<Point>();
		}

		workNodePoints.add(point);
	}

	/** 是否显示清扫路线 */
	private boolean showClean = true;

	public void hideClean() {
		showClean = false;
		this.postInvalidate();
	}

	/**
	 * Redraws at once so the newest node's marker changes right away.
	 */
	public void setConfimPoint(boolean confimPoint) {
		this.confimPoint = confimPoint;
		this.postInvalidate();
	}

	/** 记录当前巡航事件(打扰勿扰) */
	int eventType = -1;

	public void setOnWorkNodeSelectListener(OnWorkNodeSelectListener onWorkNodeSelectListener) {
		this.onWorkNodeSelectListener = onWorkNodeSelectListener;

	}

	/**
	 * Returns null when there are no line lists. Otherwise each list becomes braces around
	 * comma-separated points, with the lists also comma-separated, so lists of two points and one
	 * point give "{a,b},{c}".
	 */
	public String getNewLines() {
		if ((((MovingDeeanbotMapData) mapData).getLinePoints() == null)
				|| (((MovingDeeanbotMapData) mapData).getLinePoints().size() == 0) ) {
			return null;
		} else {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < ((MovingDeeanbotMapData) mapData).getLinePoints().size(); j++) {
				if (j != 0) {
					sb.append(",");
				}
				List<Point> drawLine = (List) ((MovingDeeanbotMapData) mapData).getLinePoints().get(j);

				{
					sb.append("{");
					for (int i = 0; i < drawLine.size(); i++) {

						Point point2 = drawLine.get(i);
						if (i != 0) {
							sb.append(",");
						}
						sb.append(point2.getPointStringNotAngle());
					}
				}
				sb.append("}");

			}
			return sb.toString();
		}

	}

	/**
	 * True only when the drawn line exists and holds at least one point.
	 */
	public boolean hasDrawLines() {
		if (((MovingDeeanbotMapData) mapData).getDrawLine() == null || ((MovingDeeanbotMapData) mapData).getDrawLine().size() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 是否设置充电桩、打扰勿扰、监控点和音视频点
	 * 
	 * @param setWord
	 */
	public void setSelectWorkNode(boolean setWord) {
		// Only switches tap handling; the event type and marker bitmap stay as they were.
		this.setWorkNode = setWord;
	}

	Bitmap WorkNodePoint;

	/**
	 * 设置工作点及其事件类型(打扰勿扰、充电桩等)
	 * 
	 * @param setWord
	 * @param eventType
	 */
	public void setSelectWorkNode(boolean setWord, int eventType) {
		// Values 1 to 4 decode a fresh marker bitmap; any other value keeps the earlier bitmap but
		// still replaces the event type.
		this.setSelectWorkNode(setWord);
		this.eventType = eventType;
		switch (eventType) {
		case 1:// 巡航监控点
			WorkNodePoint = BitmapFactory.decodeResource(getResources(), R.drawable.patrol_point);
			break;
		case 2:// 音视频点
			WorkNodePoint = BitmapFactory.decodeResource(getResources(), R.drawable.notify_point);
			break;
		case 3:// 充电桩
			WorkNodePoint = BitmapFactory.decodeResource(getResources(), R.drawable.dian_jiadian);
			break;
		case 4:// 打扰勿扰
			WorkNodePoint = BitmapFactory.decodeResource(getResources(), R.drawable.dev_point);
			break;
		default:
			break;
		}

	}

	boolean changeWorkNode = false;

	/**
	 * Interior route points are marked only when this is requested and the drawn line has points;
	 * otherwise marking is turned off.
	 */
	public void setCanChangeWorkNode(boolean canChange) {
		if (canChange && ((MovingDeeanbotMapData) mapData).getDrawLine() != null
				&& ((MovingDeeanbotMapData) mapData).getDrawLine().size() > 0) {
			changeWorkNode = true;
		} else {
			changeWorkNode = false;
		}
		this.postInvalidate();
	}

	/**
	 * No redraw is requested here, so the change shows on the next invalidation.
	 */
	public void setLineFlags(boolean lineFlags) {
		this.lineFlags = lineFlags;
	}

}
