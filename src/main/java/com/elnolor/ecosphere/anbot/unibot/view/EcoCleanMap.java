/*
 * Extends the base map view with touch editing for virtual walls, spot-clean placement and area
 * selection, and draws the cleaning track, areas and walls. Touch events pass through onTouchDown,
 * onTouchMove and onTouchUp. The branch each takes depends on the mode flags set through the
 * public setters and on the inherited mode field. Wall drags end in resetObstaclePoint and
 * getObstacleArea, which convert screen pixels to map coordinates as (screen - offset) * (scale /
 * startScale). A newly drawn wall stays at the end of the VWALLADD_DATA list with an addTime of 0
 * until its confirm or delete icon is tapped. Confirmed changes leave the view through the two
 * listener interfaces or, for spot cleaning, as a command sent through mapData.
 */
package com.elnolor.ecosphere.anbot.unibot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.DeebotPoint;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.VirtualWall;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.ElnolorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义清扫View, EcoUnibotMap的子类
 *
 * 处理用户绘制的虚拟墙。 处理虚拟墙的设置和撤销 定点清扫 绘制机器人清扫的轨迹
 *   区域选择 选择要清扫的区域。
 *
 */
public class EcoCleanMap extends EcoUnibotMap {

/**
 * Area picking has priority in onTouchUp. When it is on, drawVirtualWall and drawClean return
 * early and drawArea fills every area, not just the selected ones.
 */
private boolean canSelectArea = false;                      //是否可以按区域选择
    
    /**
     * The rectangle and line wall modes are separate flags. Only setDelVWall clears both of them,
     * and getObstacleArea and resetObstaclePoint test the rectangle flag first.
     */
    private boolean setObstacle = false;                        //是否处于设置墙壁模式
    private boolean deleteVWall = false;                        //是否处于撤销虚拟墙模式
    private boolean fixedPoint = false;                         //是否处于定点模式
    private boolean setObstacleLine = false;                    //是否处于设置墙壁线模式
    
    private boolean showClean = true;                           //绘制清理的路线
    private boolean showDelRoutePoint = false;                  //绘制删除的路线
    private boolean showDelSpotPoint = false;                   //绘制删除的定点
    
    /**
     * Receives wall confirmations (OPT.ADD), deletions of walls with a non-negative id (OPT.DEL)
     * and the exit from delete mode (OPT.UPDATE).
     */
    OnMapChangeListener onMapChangeListener;                    //墙壁变化监听

	/**
	 * These hold raw screen pixels from the touch events. They are converted to map coordinates
	 * only in getObstacleArea.
	 */
	private float startX;                                       //手绘墙壁开始X坐标
	private float startY;                                       //手绘墙壁开始Y坐标
	private float endX;                                         //手绘墙壁结束X坐标
	private float endY;                                         //手绘墙壁结束Y坐标
	private float lastX;
	private float lastY;

	/**
	 * Map-coordinate spot point placed by the first tap in fixed-point mode. While it is non-null,
	 * later taps only test its delete and confirm icons. It becomes null again on delete, on
	 * confirm or through deleteFixedWorkNode.
	 */
	private Point fixedWorkNode;                                //待确认的定点
	/**
	 * Each entry is drawn with the spot-point icon at the end of drawVirtualWall when the list is
	 * non-null and non-empty.
	 */
	private List<Point> spotPoints;

	/**
	 * The vertex of the pending wall that is being dragged, held by reference, so updateVWallPoint
	 * edits the wall's own point. A null value while in DRAGOBSTACLE mode means a new wall is
	 * being drawn instead.
	 */
	Point touchPoint = null;                                    //触碰点
    private Context context;
    /**
     * Painted inside a rectangular wall's clip before the translucent red tint, so the tint sits
     * on a uniform base instead of the map underneath.
     */
    private int defauleColor = 0xffeff0f0;                      //默认颜色
    /**
     * Gates the OnFixedPointListener callback for a newly placed spot. It is set after a confirm
     * and can also be set through isFixedPoint.
     */
    private boolean isShowFixed = false;                        //是否显示定点
    
    /**
     * Colors with an alpha of 0x66, chosen per area id modulo the array length by getAreaColor.
     */
    private int[] areaColors = new int[] {0x66ffdcf6,0x66fff8d2,0x66e4fed9,0x66dbf2fe,0x66ffd7c9,0x66fee3c4};
    public EcoCleanMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public EcoCleanMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EcoCleanMap(Context context) {
        this(context, null);
        this.context = context;
    }


    @Override
    protected void onTouchMove(MotionEvent event) {

        if (mode == MODE.DRAGOBSTACLE) {

            resetObstaclePoint(event);
		}else {
            super.onTouchMove(event);
        }
    }

    /**
     * In a wall-drawing mode, a touch-down first serves the pending wall, if there is one. It can
     * grab a vertex handle, hit the confirm icon or hit the delete icon, and in every case it
     * returns without starting a new wall. Otherwise it rejects touches outside the map outline or
     * inside an existing rectangular wall, and then starts a new drag with touchPoint left null.
     */
    @Override
    protected void onTouchDown(MotionEvent event) {
        if(setObstacle || setObstacleLine){
        	// Setting NONE first means that if this touch ends up doing nothing, drawVirtualWall
        	// shows the confirm and delete icons, because it draws them only in MODE.NONE.
        	mode = MODE.NONE;
			// Half the vertex-handle bitmap width is used as the grab radius. For a 40 px handle,
			// a touch within 20 px of a vertex on both axes grabs it.
			int w = ((MovingCleanMapData)mapData).getImage(MovingCleanMapData.WORKCENTER_BITMAP).getWidth()/2;
			touchPoint = null;
			startX = event.getX();
			startY = event.getY();
			if((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA) != null && ((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).size()>0){
				VirtualWall vw = ((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).get(((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).size()-1);
				// An addTime of 0 marks the last added wall as still unconfirmed. Confirming or
				// deleting it stamps the current time, after which it no longer counts as pending.
				if(vw.getAddTime() == 0){
					List<Point> points = vw.getPoints();
					for(Point point : points){
						float x = point.getX(x_,scale / startScale);
						float y = point.getY(y_, scale / startScale);
						RectF dst = new RectF(x - w, y - w, x + w, y + w);
						if(dst.contains(event.getX(), event.getY())){
							touchPoint = point;
							mode = MODE.DRAGOBSTACLE;
							return;
						}
					}
					
					// More than two points means the rectangle form (four corners) and two points
					// means the line form, which matches how getObstacleArea builds them.
					if(getVWallConfim(vw).contains(startX, startY)){
						if(onMapChangeListener != null){
							if(vw.getPoints().size()>2){
								onMapChangeListener.changePoint(getObstacleStrings(points), vw.getVid()+"", OPT.ADD, CHANGETYPE.RECTANGLEVW);
							}else{
								onMapChangeListener.changePoint(getObstacleStrings(points), vw.getVid()+"", OPT.ADD, CHANGETYPE.LINEARVW);
							}
							// The wall is stamped as confirmed only inside the listener check.
							// With no listener set, it stays pending and keeps its handles.
							vw.setAddTime(System.currentTimeMillis());
							
						}
					
					}else if(getVWallDelete(vw).contains(startX, startY)){
						((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).remove(vw);
						postInvalidate();
					}
					// This return is reached whether or not anything was hit, so a pending wall
					// blocks new walls until it is confirmed or deleted.
					return;
				}
			}
			// A wall may only start inside the outer map outline. The check uses screen
			// coordinates, because getPath projects the outline points onto the view.
			if(!isContentPoint(getPath((List<Point>)mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE)), (int) event.getX(), (int) event.getY())){
	        	Toast.makeText(context, R.string.virtual_wall_hint01, Toast.LENGTH_SHORT).show();
	        	return;
	        }

			// Only rectangular set walls (exactly four points) are tested here, so a new wall can
			// start on top of a line wall.
			if(isPointInVWall((int) startX,(int)startY)){
				Toast.makeText(context, R.string.virtual_wall_hint02, Toast.LENGTH_SHORT).show();
				return;
			}

			mode = MODE.DRAGOBSTACLE;
        }else{
			super.onTouchDown(event);
		}
    	
    }
    
    

    /**
     * A tap (MODE.DOWN) is handled by the first active feature in this order: area selection, wall
     * deletion, then spot placement. A finished wall drag goes to resetObstaclePoint with the up
     * event, which also releases any grabbed vertex. Every other case goes to the base class.
     */
    @Override
    protected void onTouchUp(MotionEvent event) {
        if (mode == MODE.DOWN) {
			//如果正在选择区域，点击区域，选择或取消选择，并重绘
            if (canSelectArea) {
                for(Integer id : ((Map<Integer, AreaPoint>)mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).keySet()){
                    Path path = getPath(((Map<Integer, AreaPoint>)mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).get(id).getPoints());
                    if(isContentPoint(path, (int) event.getX(), (int) event.getY())){
                        AreaPoint a = ((Map<Integer, AreaPoint>)mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).get(id);
                        // Cleaning type 2 together with the robot standing inside an already
                        // selected area asks for confirmation before deselecting it. Any other hit
                        // toggles the area at once, and only the first area containing the tap is
                        // handled.
                        if(a.isSelect() && mapData.getCleanType() == 2 
                                && isContentPoint(path, (DeebotPoint)mapData.getMapData(BaseMapData.TYPE_MAP_DEEBOTPOINT))){
                            showAreaChangeDialog(a);
                            return ;
                        }else{
                            a.changeSelect();
                            postInvalidate();
                            break;
                        }
                    }
                }

            }else if(deleteVWall){
            	 boolean b = false;
                 if((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA) != null && ((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).size()>0){
     				VirtualWall vw = ((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).get(((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).size()-1);
     				// The pending new wall is tested before the set walls. If its delete icon was
     				// hit, b blocks any set wall from also being deleted by the same tap.
     				if(vw.getAddTime() == 0){
     					if(vWallDelete(vw.getVid(), vw, event)){
         					((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).remove(vw);
         					postInvalidate();
         					b = true;
         				}
     				}
     			 }
                 for (Integer i : ((Map<Integer, VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)).keySet()) {
             			VirtualWall vw = ((Map<Integer, VirtualWall>) ((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)).get(i);
             			if(!b && vWallDelete(i, vw, event)){
             				b = true;
             				postInvalidate();
     						break;
     					}
         		 }
                 // A tap that hits no delete icon leaves delete mode and tells the listener with a
                 // null point string and an empty id.
                 if(!b){
                	 deleteVWall = false;
                	 if(onMapChangeListener != null){
                		 onMapChangeListener.changePoint(null, "", OPT.UPDATE, CHANGETYPE.VWALL);
                	 }
                	 postInvalidate();
                 }
            }else if (fixedPoint) {
                if(fixedWorkNode == null){
    				// The loop does not break, so if several outline polygons contain the tap, the
    				// point is recomputed for each of them with the same values. A tap outside
    				// every polygon leaves fixedWorkNode null and places nothing.
    				for(int i = 0;i < ((List<List<Point>>)mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE_ALL)).size(); i ++){
    					Path path = getPath(((List<List<Point>>)mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE_ALL)).get(i));
    					if(isContentPoint(path, (int) event.getX(), (int) event.getY())){
    						if(fixedWorkNode == null){
    							// Screen-to-map conversion: with x_ = 100 and scale / startScale =
    							// 2, a tap at x = 160 gives (160 - 100) * 2 = 120.
    							fixedWorkNode = new Point((int)((event.getX() - x_) * (scale / startScale)),
    									(int)((event.getY() - y_) * (scale / startScale)));
    						}else{
    							fixedWorkNode.setX((int)((event.getX() - x_) * (scale / startScale)));
    							fixedWorkNode.setY((int)((event.getY() - y_) * (scale / startScale)));
    						}
    					}
    				}
    				if(isShowFixed){
    					if(fixedWorkNode != null){
    						onFixedPointListener.changePoint(fixedWorkNode);
    					}
    				}
                	postInvalidate();
                }else{
					// The hit rectangles here use the same offsets as drawFixedPoint. The delete
					// icon is centred half the background bitmap's height above the node, and the
					// confirm icon the same distance below it.
					float x = fixedWorkNode.getX(x_,scale / startScale);
					float y = fixedWorkNode.getY(y_,scale / startScale);
                	
					RectF recFlag = getBitmapDst(((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEDELETE_BITMAP), x, y - ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEBG_BITMAP).getHeight() / 2);
                	RectF recConfim = getBitmapDst(((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODECONFIM_BITMAP), x, y + ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEBG_BITMAP).getHeight()/2);
                	if(recFlag.contains(event.getX(), event.getY())){
                		fixedWorkNode = null;
                		postInvalidate();
                	}else if(recConfim.contains(event.getX(), event.getY())){
                		((MovingCleanMapData)mapData).addFixedPoint(fixedWorkNode);
                		isShowFixed = true;
                		if(mapData != null){
                			mapData.clearTrack();
							mapData.sendMessage("<ctl id='%s' td='Clean'><clean type='spot'>%s</clean></ctl> ",
								UnibotApi.getRequestId(), "["+fixedWorkNode.getY()+","+fixedWorkNode.getX()+",0]");
                		}
                		fixedWorkNode = null;
                		postInvalidate();
                	}
                }
            }
        }else if (mode == MODE.DRAGOBSTACLE) {
			resetObstaclePoint(event);
        }else {
            super.onTouchUp(event);
		}
    }

    /**
     * Confirm icon rectangle for a wall. It is centred on the wall's bounding-box middle, shifted
     * left by one full vertex-handle width. drawVirtualWall draws the icon in this same rectangle,
     * so the drawn and tappable areas match.
     */
    private RectF getVWallConfim(VirtualWall vw){
        Point point = getMidPoint(vw.getPoints());
        float x = point.getX(x_, scale / startScale) - ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKCENTER_BITMAP).getWidth() ;
        float y = point.getY(y_, scale / startScale);
        
        float w2 = ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODECONFIM_BITMAP).getWidth() / 2;
        float h2 = ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODECONFIM_BITMAP).getHeight() / 2;
       
        return new RectF(x - w2, y - h2, x + w2, y + h2);
    }

    /**
     * Returns the centre of the points' bounding box using integer division. For example, (0,0)
     * and (10,4) give (5,2). An empty list gives (0,0), because MAX_VALUE + MIN_VALUE is -1 and -1
     * / 2 is 0 in Java.
     */
    private Point getMidPoint(List<Point> points){
    	int l = Integer.MAX_VALUE;
		int r = Integer.MIN_VALUE;
		int u = Integer.MIN_VALUE;
		int d = Integer.MAX_VALUE;
		for(Point p : points){
			l = Math.min(l, p.getX());
			d = Math.min(d, p.getY());
			r = Math.max(r, p.getX());
			u = Math.max(u, p.getY());
		}
		return new Point((l + r)/2,(d + u)/2);
    }
    
    /**
     * Joins the points into one bracketed list by stripping the brackets from each point's own
     * string. For example, if two points yield "[1,2]" and "[3,4]", the result is "[1,2,3,4]". A
     * null or empty list returns null.
     */
    public String getObstacleStrings(List<Point> list){
    	if(list == null || list.size() == 0){
    		return null;
    	}
    	StringBuffer sb = new StringBuffer();
		sb.append("[");
		
        for (int i = 0; i < list.size(); i++) {
            Point p = list.get(i);

            if (i != 0) {
                sb.append(",");
            }
            sb.append((p.getPointStringNotAngle().replace("[", "").replace("]", "")));
            
        }
        sb.append("]");
    	return sb.toString();
    }
    
    /**
     * Delete icon rectangle for a pending wall. It mirrors getVWallConfim, shifted right of the
     * bounding-box middle by one vertex-handle width.
     */
    private RectF getVWallDelete(VirtualWall vw){
        Point point = getMidPoint(vw.getPoints());
        float x = point.getX(x_, scale / startScale) +((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKCENTER_BITMAP).getWidth();
        float y = point.getY(y_, scale / startScale);

        float w2 = ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEDELETE_BITMAP).getWidth() / 2;
        float h2 = ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEDELETE_BITMAP).getHeight() / 2;

        return new RectF(x - w2, y - h2, x + w2, y + h2);
    }
    
    /**
     * 判断是否在墙壁范围内
     * */
    public boolean isPointInVWall(int x ,int y){
		if(((Map<Integer, VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)) != null && !((Map<Integer, VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)).isEmpty()){
			for (Integer vwId : ((Map<Integer, VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)).keySet()) {
				VirtualWall vWall = ((Map<Integer, VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)).get(vwId);
				if(vWall.getPoints().size() == 4){
					Path p = getPath(vWall.getPoints());
					boolean b = isContentPoint(p, x, y);
					if(b){
						return b;
					}

				}
			}

		}
		return false;
    }
    /**
     * Handles both move and up events during a wall drag. With no grabbed vertex, it reshapes the
     * pending wall into the new start-to-current shape, or creates a wall once the drag is long
     * enough. With a grabbed vertex, it moves that vertex subject to the outline check.
     */
    private void resetObstaclePoint(MotionEvent event) {
		if(touchPoint == null){
			endX = event.getX();
			endY = event.getY();
			// After the first move has created the wall, it is the last and still pending entry,
			// so each further move only replaces its points.
			if(((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).size()>0 && ((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).get(((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).size()-1).getAddTime() == 0){
					((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).get(((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).size()-1).setPoints(getObstacleArea());
					postInvalidate();
					return;
			}
			// The 10 dp threshold must be passed on both axes for a rectangle but on either axis
			// for a line. A purely horizontal 40 dp drag therefore makes a line but not a
			// rectangle.
			int min = ElnolorUtil.dp2px(getContext(), 10);
			if(setObstacle && Math.abs(endX - startX) >= min && Math.abs(endY - startY) >= min){
				VirtualWall vw = new VirtualWall();
				
				// The id is the negated integer start X, so a start at x = 120.7 gives -120. This
				// keeps drawn walls below zero for the vid >= 0 listener check in vWallDelete,
				// although a start within the first pixel gives 0.
				vw.setVid(-(int)startX);
				vw.setPoints(getObstacleArea());
				((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).add(vw);
				postInvalidate();
				return;
			}
			if(setObstacleLine && (Math.abs(endX - startX) >= min || Math.abs(endY - startY) >= min)){
				VirtualWall vw = new VirtualWall();
				vw.setVid(-(int)startX);
				vw.setPoints(getObstacleArea());
				((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).add(vw);
			}
			
		}else{
			Path p = getPath((List<Point>)mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE));
			// A vertex that starts inside the outline moves only while the finger stays inside it.
			// A vertex already outside may move anywhere, so it can be brought back in.
			if(isContentPoint(p, touchPoint) && isContentPoint(p, (int) event.getX(), (int) event.getY())){
				updateVWallPoint(event);
			}else{
				if(!isContentPoint(p, touchPoint)){
					updateVWallPoint(event);
				}
			}
		}
		postInvalidate();
	}

    /**
     * Builds corners in map coordinates in the order end-end, end-start, start-start, start-end.
     * Line mode keeps only the first and third, the diagonal. With an offset of 0 and a ratio of
     * 1, a start of (10,20) and an end of (50,60) give (50,60),(50,20),(10,20),(10,60), or for a
     * line (50,60),(10,20).
     */
    private List<Point> getObstacleArea(){
    	List<Point> points = new ArrayList<Point>();
    	Point p1 = new Point((int)((endX - x_) * (scale / startScale)), (int)((endY - y_) * (scale / startScale)));
    	Point p2 = new Point((int)((endX - x_) * (scale / startScale)), (int)((startY - y_) * (scale / startScale)));
    	Point p3 = new Point((int)((startX - x_) * (scale / startScale)), (int)((startY - y_) * (scale / startScale)));
    	Point p4 = new Point((int)((startX - x_) * (scale / startScale)), (int)((endY - y_) * (scale / startScale)));
    	
    	points.add(p1);
    	if(setObstacle){
    		points.add(p2);
    	}
    	points.add(p3);
    	if(setObstacle){
    		points.add(p4);
    	}
    	
    	return points;
    }
    
    
    /**
     * Rectangle the size of the bitmap centred on x, y. Half sizes use integer division before
     * widening, so a 25 px wide bitmap gives a half width of 12.
     */
    private RectF getBitmapDst(Bitmap support ,float x, float y) {
        float w2 = support.getWidth() / 2;
        float h2 = support.getHeight() / 2;
        return new RectF(x - w2, y - h2, x + w2, y + h2);
    }


    /**
     * Only shown when the view's context is a BaseActivity, so in any other context the tap does
     * nothing. The confirm button toggles the area and redraws, and cancel has no action.
     */
    private void showAreaChangeDialog(final AreaPoint areaPoint) {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showDialogTip(context.getString(R.string.unibot_showareachange_hint), context.getString(R.string.unibot_affirm), context.getString(R.string.cancel), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    areaPoint.changeSelect();

                    postInvalidate();

                }
            }, null);
        }
    }

    @Override
    protected void drawExtendTop(Canvas canvas){
    	super.drawExtendTop(canvas);
    }
    
    /**
     * Draws the unconfirmed spot as a background, a marker, a delete icon above and a confirm icon
     * below, at the offsets onTouchUp tests. Only the first confirmed spot in FIXEDADD_DATA is
     * drawn, as a marker alone.
     */
    @Override
    protected void drawFixedPoint(Canvas canvas){
    	if(fixedWorkNode != null){
    		
			float x = fixedWorkNode.getX(x_,scale / startScale);
			float y = fixedWorkNode.getY(y_,scale / startScale);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEBG_BITMAP), x, y);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKFIXEDPOINT_BITMA), x, y);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEDELETE_BITMAP), x, y - ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEBG_BITMAP).getHeight() / 2);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODECONFIM_BITMAP), x, y + ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEBG_BITMAP).getHeight()/2);
		}
    	
    	List<Point> points = (List<Point>) ((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.FIXEDADD_DATA);
		if(points != null && points.size() > 0){
			float x = points.get(0).getX(x_,scale / startScale);
			float y = points.get(0).getY(y_,scale / startScale);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKFIXEDPOINT_BITMA), x, y);
		}
    }

    /**
     * Tests the tap against a delete-icon-sized rectangle at the wall's bounding-box middle, the
     * spot where drawVirtualWall draws it in delete mode. On a hit, the listener is told only for
     * non-negative ids, and the wall is stamped so its delete icon is no longer drawn.
     */
    private boolean vWallDelete(int vid,VirtualWall vw,MotionEvent event){
    	Point middlePoint = getMidPoint(vw.getPoints());
    	RectF recDelete = getBitmapDst(((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEDELETE_BITMAP), middlePoint.getX(x_,scale / startScale), middlePoint.getY(y_,scale / startScale));
    	if(recDelete.contains(event.getX(), event.getY())){
    		if(vid >= 0 && onMapChangeListener != null){
    			if(vw != null && vw.getPoints().size()>2){
    				onMapChangeListener.changePoint(getObstacleStrings(vw.getPoints()),vid+"", OPT.DEL, CHANGETYPE.RECTANGLEVW);
    			}else{
    				onMapChangeListener.changePoint(getObstacleStrings(vw.getPoints()),vid+"", OPT.DEL, CHANGETYPE.LINEARVW);
    			}
    			
    		}
			vw.setAddTime(System.currentTimeMillis());
    		return true;
    	}
    	return false;
    }
    
    /**
	 * 更新墙壁坐标
	 */
    public void updateVWallPoint(MotionEvent event){
    	touchPoint.setX((int)(((int) event.getX() - x_) * (scale / startScale)));
		touchPoint.setY((int)((event.getY() - y_) * (scale / startScale)));
		if(event.getAction() == MotionEvent.ACTION_UP){
			touchPoint = null;
		}
    }
    @Override
    protected void drawVirtualWall(Canvas canvas) {
        // Walls are hidden entirely while areas are being picked.
        if (canSelectArea) return;

        if (!((Map<Integer, VirtualWall>) ((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)).isEmpty()) {
            for (Integer i : ((Map<Integer, VirtualWall>) ((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)).keySet()) {
                VirtualWall vw = ((Map<Integer, VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLSET_DATA)).get(i);
                drawVirtualWall(vw, canvas, false, deleteVWall);
            }

        }
        // Added walls are drawn with editing handles only while their addTime is 0. Confirmed or
        // deleted added walls stay drawn as plain walls.
        if(((List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)).size() != 0){
        	for(VirtualWall vw : (List<VirtualWall>)((MovingCleanMapData)mapData).getMapData(MovingCleanMapData.VWALLADD_DATA)){
        		drawVirtualWall(vw,canvas, vw.getAddTime() == 0, deleteVWall);
        	}
        }
        
        // The per-wall draw leaves a dash effect on the shared paint, and clearing it keeps the
        // later bitmaps and the base class drawing undashed.
        mPaint.setPathEffect(null);
        if(spotPoints != null && spotPoints.size() > 0){
			for(Point point : spotPoints){
				float x = point.getX(x_, scale / startScale);
				float y = point.getY(y_, scale / startScale);
				drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.SPOTPOINT_BITMAP), x, y);
			}
		}
        if(touchPoint != null && showDelSpotPoint){
        	float x = touchPoint.getX(x_, scale / startScale);
			float y = touchPoint.getY(y_, scale / startScale);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEBG_BITMAP), x, y);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEDELETE_BITMAP), x, y - ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEBG_BITMAP).getHeight()/2);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODECONFIM_BITMAP), x, y + ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEBG_BITMAP).getHeight()/2);
			drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.SPOTPOINT_BITMAP), x, y);
        }
        
        super.drawVirtualWall(canvas);
        
        
    }

    /**
     * Strokes the wall in red dashes 3 dp wide. In delete mode it adds the delete icon for walls
     * that are not yet stamped. When editing, it adds vertex handles and, only while no drag is in
     * progress, the confirm and delete icons.
     */
    private void drawVirtualWall(VirtualWall vw, Canvas canvas,boolean editing, boolean delete) {
        
    	
    	mPaint.setColor(Color.RED);
    	mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3));
		PathEffect effect = new DashPathEffect(new float[] { 8, 3, 8, 3 }, 1);
		
		mPaint.setPathEffect(effect);
    	Path voidPath = getPath(vw.getPoints());
        if (vw.isRectangleVirtualWall()) {
        	// The rectangle path is closed and used as a clip so that both fills stay inside the
        	// wall. Restoring drops the clip before the outline is stroked, so the dashed border
        	// is not cut in half.
        	voidPath.close();
        	canvas.save();
			canvas.clipPath(voidPath);
			canvas.drawColor(defauleColor);
			// The second fill is a red tint with low alpha over the base color, giving a lightly
			// shaded inside.
			canvas.drawColor(0x19e40046);
			canvas.restore();
			canvas.drawPath(voidPath, mPaint);
        	
        } else if (vw.isLineVirtualWall()) {
        	canvas.drawPath(voidPath, mPaint);
        	
        }
        if(delete){
        	if(vw.getAddTime() != 0){
        		return;
        	}
        	Point middlePoint = getMidPoint(vw.getPoints());
        	float x = middlePoint.getX(x_, scale / startScale);
			float y = middlePoint.getY(y_, scale / startScale);
        	drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEDELETE_BITMAP), x, y);
        }else if(editing){
        	for(Point p : vw.getPoints()){
        		float x = p.getX(x_, scale / startScale);
    			float y = p.getY(y_, scale / startScale);
        		drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKCENTER_BITMAP), x, y);
        	}
        	if(mode == MODE.NONE){
        		drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODECONFIM_BITMAP), getVWallConfim(vw));
                drawBitmap(canvas, ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.WORKNODEDELETE_BITMAP), getVWallDelete(vw));
        	}
        	
        }
    }
    
    /**
     * The track is drawn only when it has more than three points. It is clipped to the selected
     * areas for cleaning type 2 and to the map outline for any other type.
     */
    @Override
    protected void drawClean(Canvas canvas) {
        super.drawClean(canvas);

        if (canSelectArea) return;
        if (!showClean) return;

        if (((MovingCleanMapData)mapData).getmCleanTrack() != null && ((MovingCleanMapData)mapData).getmCleanTrack().getList().size() > 3) {
            Path borderPath = null;

            switch (((MovingCleanMapData)mapData).getCleanType()) {
                case 2: {
                    borderPath = new Path();
                    for(Integer id : ((MovingCleanMapData)mapData).getSaPoint().keySet()){
                    	
                        List<Point> o = ((MovingCleanMapData)mapData).getSaPoint().get(id).getPoints();
                        if(((MovingCleanMapData)mapData).getSaPoint().get(id).isSelect()){
                            borderPath.addPath(getPath(o));
                        }
                    }
                    break;
                }

                default: {
                    borderPath = getPath((List<Point>)mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE));
                    break;
                }

            }


            canvas.save();
            
            if (borderPath != null) {
                canvas.clipPath(borderPath);
            }


            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);

            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setAntiAlias(true);

            // The line width follows the robot bitmap width minus 5, multiplied by startScale /
            // scale and the two other scale factors, so the stroke narrows as scale grows.
            mPaint.setStrokeWidth((((MovingCleanMapData) mapData).getImage(BaseMapData.BITMAP_ROBIT).getWidth() - 5) * minScale *startScale / scale * anbotScale);

            // Only the first size - 2 track points are used. drawLines reads four floats per
            // segment, so len points need (len - 1) * 4 floats. For example, 6 points give len =
            // 4, 12 floats and the segments p0-p1, p1-p2, p2-p3.
            int len = ((MovingCleanMapData)mapData).getmCleanTrack().getList().size() - 2;
            float[] pts = new float[(len) * 4 - 4];

            for (int i = 0; i < len; i++) {
                Point p = ((MovingCleanMapData)mapData).getmCleanTrack().getList().get(i);
                // Point i is the end of segment i - 1, stored at 4i-2 and 4i-1, and the start of
                // segment i, stored at 4i and 4i+1. The first point only starts a segment and the
                // last only ends one.
                if (i != 0) {                        //绘制头节点
                    pts[i * 4 - 2] = p.getX(x_, scale / startScale);
                    pts[i * 4 - 1] = p.getY(y_, scale / startScale);
                }
                if (i != len - 1) {                    //绘制尾节点
                    pts[i * 4] = p.getX(x_, scale / startScale);
                    pts[i * 4 + 1] = p.getY(y_, scale / startScale);
                }
            }
            canvas.drawLines(pts, mPaint);

            
            canvas.restore();
            // The shared paint goes back to a butt cap so that later strokes are not rounded.
            mPaint.setStrokeCap(Paint.Cap.BUTT);
        }
    }

    /**
     * Fills each area that has more than three points, clipped to the map outline. An area is
     * drawn when it is selected, when areas are being picked or when it is already cleaned. A
     * cleaned area is white unless areas are being picked, and any other drawn area gets its id
     * color.
     */
    @Override
    protected void drawArea(Canvas canvas) {
        super.drawArea(canvas);

        if (!((Map<Integer, AreaPoint>) mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).isEmpty()) {

        	Path borderPath = getPath((List<Point>)mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE));
            canvas.save();
            canvas.clipPath(borderPath);

            for (Integer id : ((Map<Integer, AreaPoint>) mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).keySet()) {
                List<Point> o = ((Map<Integer, AreaPoint>) mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).get(id).getPoints();
        

                if(o.size() > 3){
                	AreaPoint sp = ((Map<Integer, AreaPoint>) mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).get(id);
                
                    if (sp.isSelect() || canSelectArea || sp.isCleaned()) {
                        if(!canSelectArea && sp.isCleaned()){
                            mPaint.setColor(Color.WHITE);
                        }else{
                            mPaint.setColor(getAreaColor(id));
                        }
                        mPaint.setStyle(Paint.Style.FILL);
                        drawMap(canvas, o);
                    }
                }
            }

            
            canvas.restore();
        }
    }
    

    /**
     * Draws a badge (selected or normal bitmap) and a letter on each area with more than three
     * points, only while areas are being picked. The letter is 'A' plus the id, so id 0 shows A
     * and id 2 shows C.
     */
    @Override
    public void drawAreaSelect(Canvas canvas) {
        if (!canSelectArea) return;
        if (((Map<Integer, AreaPoint>) mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).isEmpty()) return;

        for (Integer id : ((Map<Integer, AreaPoint>) mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).keySet()) {

            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setStrokeWidth(3);
            mPaint.setStyle(Paint.Style.FILL);

            AreaPoint ap = ((Map<Integer, AreaPoint>) mapData.getMapData(BaseMapData.TYPE_MAP_SAPOINT)).get(id);
            
            if(ap != null && ap.getPoints().size() > 3){
	            Point middle = ap.getMiddlePoint();
	            // 分区编号字号
	            int textSize = ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.MAREANOMAL_BITMAP).getWidth() - 10;
	            mPaint.setTextSize(textSize);
	            
	            Bitmap bitmap = null;
	            if (ap.isSelect()) {
	                bitmap = ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.MAREASELECT_BITMAP);
	            } else {
	                bitmap = ((MovingCleanMapData) mapData).getImage(MovingCleanMapData.MAREANOMAL_BITMAP);
	            }
	            // 分区选择框Rect
	            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	            float fontHeight = Math.abs(mPaint.getFontMetrics().ascent);
				// 分区选中框坐标
	            float x = middle.getX(x_, scale / startScale);
                // The badge is shifted from the area middle by the text size minus one and a half
                // ascents, to line it up with the letter drawn at the middle point.
                float y = middle.getY(y_, scale / startScale) - fontHeight * 3 / 2 + textSize;
                
	            float w2 = bitmap.getWidth() / 2;
	            float h2 = bitmap.getHeight() / 2;
                
	            RectF dst = new RectF(x - w2, y - h2, x + w2, y + h2);
                
	            canvas.drawBitmap(bitmap, src, dst, mPaint);
	            canvas.drawText(((char)('A'+id))+"", middle.getX(x_, scale / startScale), middle.getY(y_, scale / startScale), mPaint);
            }
        }
    }
    
    /**
     * The id wraps around the color list, so id 7 uses index 1.
     */
    private int getAreaColor(int id){
        return areaColors[id % areaColors.length];
    }

    private void drawMap(Canvas canvas, List<Point> points) {
        Path path = getPath(points);
        canvas.drawPath(path, mPaint);
    }

    /**
     * Acts only when the value changes. Turning picking on clears every area's selection, so the
     * user starts from an empty choice.
     */
    public void setCanselectArea(boolean canselectArea) {
        if(this.canSelectArea != canselectArea){
            this.canSelectArea = canselectArea;
            if(canSelectArea && !((MovingCleanMapData)mapData).getSaPoint().isEmpty()){
                for(Integer i : ((MovingCleanMapData)mapData).getSaPoint().keySet()){
                    ((MovingCleanMapData)mapData).getSaPoint().get(i).setSelect(false);
                }
            }
            postInvalidate();
        }
    }
    
    /**
     * Returns the ids of the selected areas in the map's key order. The list is empty when there
     * are none.
     */
    public List<Integer> getAreaSelect(){
        List<Integer> sa = new ArrayList<>();
        if(!((MovingCleanMapData)mapData).getSaPoint().isEmpty()){
            for(Integer i : ((MovingCleanMapData)mapData).getSaPoint().keySet()){
                if(((MovingCleanMapData)mapData).getSaPoint().get(i).isSelect()){
                    sa.add(i);
                }
            }
        }
        
        return sa;
    }
    
    /**
     * Clears every selection, then selects the given ids that exist in the map and ignores any
     * others. It does not redraw.
     */
    public void resetSelectArea(List<Integer> ids){
        if(!((MovingCleanMapData)mapData).getSaPoint().isEmpty()){
            for(Integer i : ((MovingCleanMapData)mapData).getSaPoint().keySet()){
            	AreaPoint ap = ((MovingCleanMapData)mapData).getSaPoint().get(i);
            	if(ap != null){
            		ap.setSelect(false);
            	}
            }
        }
        if(ids == null || ids.size() == 0){
        	return;
        }
        for(Integer id : ids){
            AreaPoint ap = ((MovingCleanMapData)mapData).getSaPoint().get(id);
            if(ap != null){
                ap.setSelect(true);
            }
        }
    }
    
    /**
     * Called with the wall points as built by getObstacleStrings, the wall id as a string, the
     * operation and the wall shape.
     */
    public interface OnMapChangeListener {
        public void changePoint(String points,String id,OPT opt,CHANGETYPE type);
    }

    public void setOnMapChangeListener(OnMapChangeListener onMapChangeListener) {
        this.onMapChangeListener = onMapChangeListener;
        postInvalidate();
    }
    
    public interface OnFixedPointListener {
        public void changePoint(Point point);
    }
    
    OnFixedPointListener onFixedPointListener;
    public void setOnFixedPointListener(OnFixedPointListener onFixedPointListener) {
        this.onFixedPointListener = onFixedPointListener;
    }

    
    /**
     * Turning rectangle drawing on leaves delete mode but does not turn off line drawing.
     */
    public void setObstacleEnable(boolean isStart) {
        setObstacle = isStart;
        if(isStart){
        	deleteVWall = false;
        }
        postInvalidate();
    }
    /**
     * Turning delete mode on turns off both drawing modes first, so taps are handled as deletions
     * instead of new walls.
     */
    public void setDelVWall(boolean vw) {
    	if(vw){
    		setObstacleEnable(false);
    		setObstacleLineEnable(false);
    	}
    	deleteVWall = vw;
        postInvalidate();
    }
    public void setObstacleLineEnable(boolean isStart) {
		setObstacleLine = isStart;
		if(isStart){
        	deleteVWall = false;
        }
		
		postInvalidate();
	}
    
    /**
     * Builds an open polyline in screen coordinates from the first point to the last. Callers that
     * need a closed shape close it themselves, and an empty list gives an empty path.
     */
    @Override
    protected Path getPath(List<Point> points){
        Path path = new Path();

        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);

            if (i == 0) {
                path.moveTo(getPointX(p), getPointY(p));
            } else {
                path.lineTo(getPointX(p), getPointY(p));
            }

        }
        return path;
    }

    /**
     * Only the flag changes. A pending spot and the screen are left as they are.
     */
    public void setFixedPoint(boolean fp){
    	fixedPoint = fp;
    }
    
    /**
     * Drops the pending spot without redrawing, so its icons stay on screen until the next redraw.
     */
    public void deleteFixedWorkNode(){
    	if(fixedWorkNode != null){
            fixedWorkNode = null;
        }
    }
    
    /**
     * Sets whether a newly placed spot is reported to OnFixedPointListener.
     */
    public void isFixedPoint(boolean sf){
    	isShowFixed = sf;
    }
}
