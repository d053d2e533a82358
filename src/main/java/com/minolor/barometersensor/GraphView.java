/*
 * Plots pressure readings as a line chart over a 700–800 range, drawing left to right and starting
 * again at the left edge when it reaches the right. The plot bitmap is cut to whole grid cells and
 * receives line segments from sensorChanged. A separate transparent layer holds the tick marks,
 * number labels and arrowheads, drawn once after each resize. onDraw clears and regrids the plot
 * when x reaches the right edge, then draws both layers. onPressureChanged resets the line colour
 * to index 0 before plotting, and setGraphColor picks index 0 or 4.
 */
package com.minolor.barometersensor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.minolor.barometersensor.managers.PressureManager;

public class GraphView extends View implements PressureManager.PressureChanges {
	private static final String TAG = "Graph_View";
	private static final boolean DEBUG = false;
	
	/**
	 * A range of 100 split into 10 segments of 10; the labels run from 790 down to 700.
	 */
	private static final short MAX_PRESSURE = 800;
	private static final short MIN_PRESSURE = 700;
	private static final short RANGE_VALUE = (MAX_PRESSURE - MIN_PRESSURE); 
	private static final short NUM_SEG_Y_AXIS = 10;
	private static final short SEG_VALUE = (RANGE_VALUE/NUM_SEG_Y_AXIS);
	/**
	 * Static, and recomputed from the width on each resize.
	 */
	private static short numSegXaxis = NUM_SEG_Y_AXIS;	
    private static float density = 1.f;
    private static float textSize = 14.f;
    
    private Bitmap mBitmap = null;
    private Bitmap mAxisBitmap = null;
    private Canvas mCanvas = new Canvas();
    private Canvas mAxisCanvas = new Canvas();
    
    private boolean sizeChanged = false;
    
    private Paint mPaint = new Paint();
    /**
     * Index 0 and 4 are line colours, 1 the grid, 2 the axes and text, 3 the background.
     */
    private int[] mColors = new int[5];
    private Path mArrowVertPath = new Path();
    private Path mArrowHorPath = new Path();
    
    private float mLastX = 0;
    /**
     * 0 means there is no previous point, so the next reading is only stored.
     */
    private float mLastValue = 0;
    /**
     * Left and bottom margin for the labels, reset in init to 2.2 text sizes.
     */
    private int offsetGrid = 30;
    private int mYOffset = 0;
    private int mTopOffset = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private int graphColorIndex = 0;
   
    public GraphView(Context context) {
        super(context);
        init(context);
    }
    
    public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    
    public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
    
    private void init(Context context){
    	density = context.getResources().getDisplayMetrics().density;
    	textSize = context.getResources().getDimension(R.dimen.graph_view_text_size);
    	offsetGrid = (int)(2.2f*textSize);
    	mTopOffset = (int)(3*density);
    	
    	mColors[0] = Color.argb(224, 16, 24, 240);
    	mColors[4] = Color.argb(224, 240,24,16);
    	mColors[1] = Color.argb(192, 48,94,64);
    	mColors[2] = Color.argb(192, 224,224, 224);
    	mColors[3] = Color.argb(255, 8,16, 32);
    	
    	mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	mPaint.setTextSize(textSize);
    	mPaint.setTextAlign(Paint.Align.LEFT);
    	mPaint.setStrokeCap(Paint.Cap.ROUND);
    	
    	makeArrowVert();    	    	
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	
    	// Trims the plot to whole cells: with w=500, h=330 and offsetGrid=30, mYOffset=30,
    	// mHeight=300, numSegXaxis=15 and mWidth=450.
    	mWidth = w-offsetGrid;
    	mHeight = h-offsetGrid;
    	mYOffset = mHeight/NUM_SEG_Y_AXIS;
    	mHeight = mYOffset*NUM_SEG_Y_AXIS;
    	numSegXaxis = (short) (mWidth/mYOffset);
    	mWidth = mYOffset*numSegXaxis;    	
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        mCanvas = new Canvas();
        mCanvas.setBitmap(mBitmap);
        mAxisBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mAxisCanvas = new Canvas();
        mAxisCanvas.setBitmap(mAxisBitmap);                
    	// Setting x to the right edge makes the next onDraw clear the plot and draw the grid.
    	mLastX = mWidth;
    	mLastValue = 0;
    	makeArrowHor(mWidth+offsetGrid+mTopOffset, mHeight+mTopOffset);    	
    	sizeChanged = true;
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if(mBitmap != null)
			synchronized (this) {
				// Reaching the right edge clears the plot, redraws the grid and starts again at
				// x=0.
				if (mLastX >= mWidth) {
					mLastX = 0;
					mLastValue = 0;
					// The axis lines sit one density pixel inside the bottom and left edges.
					float offsetY = mHeight-density;
					
					mCanvas.drawColor(mColors[3]);
					
					mPaint.setColor(mColors[1]);
					mPaint.setStrokeWidth(0);
					for(short i=1; i<NUM_SEG_Y_AXIS; i++){
						mCanvas.drawLine(0, i*mYOffset, mWidth, i*mYOffset, mPaint);
					}
					
					mPaint.setColor(mColors[2]);
					mPaint.setStrokeWidth(2*density);
					mCanvas.drawLine(0, offsetY, mWidth, offsetY, mPaint);
					mCanvas.drawLine(density, 0, density, offsetY, mPaint);
				}
				canvas.drawBitmap(mBitmap, offsetGrid, mTopOffset, null);
								
				// The axis layer is drawn only once per resize and is then copied over the plot on
				// every frame.
				if (sizeChanged) {					
					sizeChanged = false;
					
					drawSegments(mAxisCanvas);														
					drawTextDigits(mAxisCanvas, mPaint);				        
					mPaint.setColor(Color.WHITE);
					mAxisCanvas.drawPath(mArrowVertPath, mPaint);
					mAxisCanvas.drawPath(mArrowHorPath, mPaint);									
				}
				canvas.drawBitmap(mAxisBitmap, 0, 0, null);				
			}
		
    }
    
    private void drawTextDigits(Canvas canvas, Paint mPaint){    	    	
    	if(canvas == null || mPaint == null)
    		return;
    	
    	mPaint.setColor(mColors[2]);
        // Shifts each label down 0.3 text size so it sits about level with its grid line.
        float offset = mTopOffset+(textSize*0.3f);        
        
        for(short i=1; i<NUM_SEG_Y_AXIS+1; i++){
    		canvas.drawText(String.valueOf((MAX_PRESSURE-i*SEG_VALUE)), 0, i*mYOffset+offset, mPaint);
    	}    	
    }
    
    /**
     * Ticks every half cell, thin at odd indices and thick at even ones, along the bottom axis and
     * then along the left axis.
     */
    private void drawSegments(Canvas canvas) {    	
    	int lengthSegment = (int)(4*density);
    	float bottomY = mHeight+mTopOffset+density;        
        float topY = bottomY-lengthSegment;
        float half = mYOffset*0.5f;                   
        float strokeWidth = 2*density;
        
        mPaint.setColor(mColors[2]);
        
        for(short i=1; i<2*numSegXaxis; i++){
        	if((i&1)==1){
				strokeWidth = density;        				
			} else {
				strokeWidth = 2*density;
			}        	        	
			mPaint.setStrokeWidth(strokeWidth);			
        	canvas.drawLine(i*half+offsetGrid, topY, i*half+offsetGrid, bottomY, mPaint);
        }
        
        float xLeft = offsetGrid-density;
        float xRight = xLeft+lengthSegment;
        strokeWidth = 2*density;
        
        for(short i=1; i<2*NUM_SEG_Y_AXIS; i++){
        	if((i&1)==1){
				strokeWidth = density;        				
			} else {
				strokeWidth = 2*density;
			}        	        	
			mPaint.setStrokeWidth(strokeWidth);   			
        	canvas.drawLine(xLeft, i*half+mTopOffset, xRight, i*half+mTopOffset, mPaint);
        }    	    	
    }
        
    public void sensorChanged(float mmHg) {
		synchronized (this) {
			if (mBitmap != null) {
				// Each reading moves x a quarter cell, so four readings fill one cell.
				float deltaX = mYOffset*0.25f;
				float newX = mLastX+deltaX;
				float sizeOfRange=(mmHg - MIN_PRESSURE);
				// Maps 700 to the bottom and 800 to the top: with mHeight=300, 750 gives
				// 300-300*50/100=150. Values below 700 are clamped to the bottom; values above 800
				// give y<=0, which the next reading treats like no previous point.
				float newValue = mHeight - (mHeight * sizeOfRange)/RANGE_VALUE;
				
				if (newValue > mHeight){
					newValue = mHeight;
				}
				
				// The first reading after a clear has mLastValue 0, so it is only stored and no
				// line is drawn.
				if (mLastValue > 0) {					
					mPaint.setColor(mColors[graphColorIndex]);
					mPaint.setStrokeWidth(3*density);
					mCanvas.drawLine(mLastX, mLastValue, newX, newValue, mPaint);
				}
				
				mLastValue = newValue;
				mLastX+=deltaX;
				
				invalidate();
			}
		}
    }
        
    /**
     * Arrowhead at the top of the left axis: tip at y=0, 15*density tall, notched at 12; it uses
     * the offsetGrid set in init.
     */
    private void makeArrowVert(){
    	float offsetX = offsetGrid+density;
    	mArrowVertPath.moveTo(offsetX, 0);
    	mArrowVertPath.lineTo(offsetX-5*density, 15*density);
    	mArrowVertPath.lineTo(offsetX, 12*density);
    	mArrowVertPath.lineTo(offsetX+5*density, 15*density);
    	mArrowVertPath.close();
    }
    
    /**
     * Tip at (w, h-density), level with the bottom axis line once the plot's top offset is added.
     */
    private void makeArrowHor(int w, int h){    	
    	float offsetY = h-density;
    	mArrowHorPath = new Path();
    	mArrowHorPath.moveTo(w, offsetY);
    	mArrowHorPath.lineTo(w-15*density, offsetY-5*density);
    	mArrowHorPath.lineTo(w-12*density, offsetY);
    	mArrowHorPath.lineTo(w-15*density, offsetY+5*density);
    	mArrowHorPath.close();
    }

	@Override
	public void onPressureChanged(float mmHg) {
		// Each pressure update goes back to colour 0, so a colour chosen by setGraphColor lasts
		// only until the next update.
		graphColorIndex = 0;
		sensorChanged(mmHg);
	}
	
	public void setGraphColor(int colorIndex) {
		// Any index other than 0 selects colour 4.
		if (colorIndex == 0) {
			graphColorIndex = 0;
		} else {
			graphColorIndex = 4;
		}
	}	
}
