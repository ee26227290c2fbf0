/*
 * Custom view that draws two PM2.5 curves on one canvas: a white line with marker bitmaps taken
 * from the point array, a blue line with markers taken from the Pm25DataList entries, and a date
 * label under each point. Both sources must be set before anything is drawn. setPm25DataList
 * triggers a redraw but setting the point array does not, so the array is best set first. The
 * point array supplies the x positions for both curves, so the data list must not hold more
 * entries than the array has points. Y positions come from getAxiY, which scales a PM2.5 value
 * against a fixed 220-unit height and the window density.
 */
package com.elnolor.ecosphere.purifier3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elnolor.ecosphere.anbot.ui.singlepurification.airQualityCurvePoint;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.DensityUtil;

/**
 * 空气质量曲线
 *
 */
public class AirQualityCurve extends View{
	/**
	 * paint draws the white 5 px line, paint1 the blue 5 px line and its markers, and paint2 the
	 * white 40 px label text; paint3 and paint4 are 2 px dotted strokes in purple and blue.
	 */
	private Paint paint,paint1,paint2,paint3,paint4;
	/**
	 * Chart height in density units; it becomes pixels by multiplying by density and dividing by
	 * 160.
	 */
	private final int SCREEN_HEIGHT=220;
	/**
	 * Integer density from DensityUtil; every offset below divides it by 160 or 320 in integer
	 * arithmetic, so results truncate.
	 */
	private int density;
    /**
     * Points of the first curve. Their horizontalDistance also places each point and label of the
     * second curve, and a minQuality of -1 marks a point with no data.
     */
    private airQualityCurvePoint[] airQualityCurvePurifyArray;
	private Pm25DataList pm25DataList;
	
	
	public AirQualityCurve(Context context) {
		super(context);
		init(context);
	}
	
	public AirQualityCurve(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}
	
	public AirQualityCurve(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		//正常状态下的颜色
		paint=new Paint(Paint.DITHER_FLAG);
		paint.setColor(Color.rgb(255, 255, 255));
		paint.setStyle(Paint.Style.STROKE);
	    paint.setAntiAlias(true);
	    paint.setDither(true);
	    paint.setStrokeWidth(5);
	  
		paint1=new Paint(Paint.DITHER_FLAG);
		paint1.setColor(Color.rgb(76, 208, 247));
		paint1.setStyle(Paint.Style.STROKE);
	    paint1.setAntiAlias(true);
	    paint1.setDither(true);
	    paint1.setStrokeWidth(5);
	    
	    
	    paint2=new Paint(Paint.DITHER_FLAG);
	    paint2.setColor(context.getResources().getColor(R.color.all_white));
		paint2.setAntiAlias(true);
		paint2.setDither(true);
		paint2.setStrokeWidth(2);
		paint2.setTextSize(40);
	    
        paint3=new Paint(Paint.DITHER_FLAG);
		paint3.setColor(Color.rgb(170, 119, 240));
		paint3.setStyle(Paint.Style.STROKE);
	    paint3.setAntiAlias(true);
	    paint3.setDither(true);
	    paint3.setStrokeWidth(2);
	    //框的样式设置 ，换成点线
		DashPathEffect effects = new DashPathEffect(new float[]{3,3},1); 
		paint3.setPathEffect(effects);
		
        paint4=new Paint(Paint.DITHER_FLAG);
		paint4.setColor(Color.rgb(76, 208, 247));
		paint4.setStyle(Paint.Style.STROKE);
	    paint4.setAntiAlias(true);
	    paint4.setDither(true);
	    paint4.setStrokeWidth(2);
	    //框的样式设置 ，换成点线
		DashPathEffect effects2 = new DashPathEffect(new float[]{3,3},1); 
		paint4.setPathEffect(effects2);
		
		this.density=DensityUtil.getWindowDensity(context);
	}
	
	public airQualityCurvePoint[] getAirQualityCurvePurifyArray() {
		return airQualityCurvePurifyArray;
	}

	public Pm25DataList getPm25DataList() {
		return pm25DataList;
	}

	public void setPm25DataList(Pm25DataList pm25DataList) {
		this.pm25DataList = pm25DataList;
		// postInvalidate queues a redraw and can be called off the UI thread.
		postInvalidate();
	}

	public void setAirQualityCurvePurifyArray(
			airQualityCurvePoint[] airQualityCurvePurifyArray) {
		// No redraw is requested here; the new points appear on the next invalidate, for example
		// the one from setPm25DataList.
		this.airQualityCurvePurifyArray = airQualityCurvePurifyArray;
	}

	//PM2.5 的值映射到 编成坐标系里面
    private int getAxiY(int pm25){
       	// Maps PM2.5 to a y pixel: zero sits 100·density/320 above the chart bottom, and 100 units
       	// of PM2.5 span the height minus 160·density/320, so larger values plot higher. With
       	// density 320 the bottom is 440, and pm25 0 gives 340, 50 gives 200, 100 gives 60 and 150
       	// gives -80, above the view's top.
       	return (SCREEN_HEIGHT*density/160)-100*density/320-((SCREEN_HEIGHT*density/160-160*density/320)*pm25/100);
    }
	
	/**
	 * Draws in layers, each over the last: first-curve segments, first-curve markers, second-curve
	 * segments, second-curve markers, then the date labels.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both markers are decoded from resources on each draw; only this bitmap's size is used to
		// centre both kinds of marker.
		Bitmap before=BitmapFactory.decodeResource(getResources(), R.drawable.air_quality_situation_before_purify_imageview);
        int bitmapWith=before.getWidth();
        int bitmapHeigth=before.getHeight();
        Bitmap after=BitmapFactory.decodeResource(getResources(), R.drawable.air_quality_situation_after_purify_imageview);
        // Returning here leaves the view blank; a list whose getDs() is null counts as unset.
        if(airQualityCurvePurifyArray==null||pm25DataList==null||pm25DataList.getDs()==null){
        	return;
        }
        //画出来 净化之前的坐标点，正常的
        for(int i=0;i<airQualityCurvePurifyArray.length-1;i++){
        	// A segment is drawn only when both ends have data, so a -1 point breaks the line
        	// rather than pulling it to the axis.
        	if(airQualityCurvePurifyArray[i].minQuality!=-1&&airQualityCurvePurifyArray[i+1].minQuality!=-1){
        		canvas.drawLine(airQualityCurvePurifyArray[i].horizontalDistance, getAxiY(airQualityCurvePurifyArray[i].minQuality),
                       airQualityCurvePurifyArray[i+1].horizontalDistance, getAxiY(airQualityCurvePurifyArray[i+1].minQuality), paint);
        	}
        }
         //画出来 净化之前的坐标点的小黑点
         for(int i=0;i<airQualityCurvePurifyArray.length;i++){
        	 // Shifting left and up by half the bitmap size centres the marker on the point.
        	 if(airQualityCurvePurifyArray[i].minQuality!=-1){
        		 canvas.drawBitmap(before,airQualityCurvePurifyArray[i].horizontalDistance-bitmapWith/2, getAxiY(airQualityCurvePurifyArray[i].minQuality)-bitmapHeigth/2, paint);
                    
        	 }
        	
         }
         
         //画出来 净化之后的连线
         for(int i=0;i<pm25DataList.getDs().size()-1;i++){
        	// Empty pm25 strings break the second line the way -1 breaks the first. Values are
        	// parsed as float and truncated, so 35.9 plots as 35; a non-numeric string throws
        	// NumberFormatException and stops the draw.
        	if( !TextUtils.isEmpty(pm25DataList.getDs().get(i).pm25)&&!TextUtils.isEmpty(pm25DataList.getDs().get(i+1).pm25)){
                 // The x position comes from the point array at the same index, so list entry i
                 // lines up with point i.
                 canvas.drawLine(airQualityCurvePurifyArray[i].horizontalDistance, getAxiY((int)Float.parseFloat(pm25DataList.getDs().get(i).pm25)),
                     airQualityCurvePurifyArray[i+1].horizontalDistance, getAxiY((int)Float.parseFloat(pm25DataList.getDs().get(i+1).pm25)), paint1);
        	}
         }
         //画出来 净化之后的坐标点
         for(int i=0;i<pm25DataList.getDs().size();i++){
        	 if(!TextUtils.isEmpty(pm25DataList.getDs().get(i).pm25)){
        		 canvas.drawBitmap( after,airQualityCurvePurifyArray[i].horizontalDistance-bitmapWith/2, getAxiY((int)Float.parseFloat(pm25DataList.getDs().get(i).pm25))-bitmapHeigth/2, paint1);
              
        	 }
              
         }
        //画出来 日期 以及 坐标
         for(int i=0;i<airQualityCurvePurifyArray.length;i++){
        	// A month of 0 means the point has no date. Index 0 shows the pm_2_5_today string, and
        	// other points show day/month, so day 5 of month 3 reads 5/3.
        	if(airQualityCurvePurifyArray[i].month!=0){
	            // With density 320 the label starts 20 px left of the point, on the baseline y =
	            // 440 − 40 = 400.
	            canvas.drawText(i==0?""+getResources().getString(R.string.pm_2_5_today)+"":""+airQualityCurvePurifyArray[i].day+"/"+airQualityCurvePurifyArray[i].month+"", airQualityCurvePurifyArray[i].horizontalDistance-20*density/320, SCREEN_HEIGHT*density/160-40*density/320, paint2);
        	}
         }
	}

	
	
}
