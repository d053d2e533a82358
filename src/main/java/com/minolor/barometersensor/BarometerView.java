/*
 * Draws a round dial with a rotating needle. The plate of gradient rings, tick marks and digits is
 * painted once into an off-screen bitmap after each size change. Each later onDraw copies that
 * bitmap, then draws only the needle turned by mValue. onPressureChanged stores a new angle and
 * invalidates, and onSizeChanged sets the centre, radius, bitmap and the sizeChanged flag that
 * onDraw consumes. mLinearPaint is shared: plate drawing sets the ring gradients on it and leaves
 * the needle gradient on it for later frames.
 */
package com.minolor.barometersensor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.minolor.barometersensor.managers.PressureManager;

/**
 * Drawing the Barometer image with an independently rotating arrow.
 * 
 */

public class BarometerView extends View implements PressureManager.PressureChanges{
    
    private static final String TAG = "Barometer_View";
    private static final boolean DEBUG = false;
    
    //draw barometer board
  
    private static final int DIGITS_COLOR = Color.argb(0xff, 0x20, 0x20, 0x20);  //32-32-32 
    private static final int BACK_DIGITS_COLOR = Color.argb(0xff, 0xd0, 0xc0, 0xa4);
    private static final int BACK_COLOR = Color.argb(0xff, 0xf8, 0xf8, 0xf0); //248-248-240
    
    /**
     * Static, so the values from the most recently initialised view apply to every instance.
     */
    private static float density = 1;
    private static float textSize = 14;
    
    private Paint mPaint = new Paint(); 

    private Paint mLinearPaint = new Paint();
    private static final int[] LINEAR_COLORS = new int[] {
	    
	    0xF0302010,
	    0xD0DFDFDF,
	    0xF0302010
    };
    
    private static final int[] LINEAR_COLORS_ARROW = new int[] {
	    
	    0xFF000000, // 100% 
	    0xFF666666, // 100% 
	    0xFF000000,  // 100% 
    };
    
    private static final float[] LINEAR_POSITIONS = new float[] {0.0f, 0.5f, 1.0f};
    
    private Bitmap mBitmap = null;
    private Canvas mCanvas = new Canvas();
    
    private Path mArrowPath = null;
    private Path mTextPath = new Path();
    
    private boolean mAnimate = false; //is animation set 
    private boolean sizeChanged = false; //if Canvas size changed
    
    /**
     * Needle rotation in degrees, as passed to onPressureChanged; 0 leaves the needle pointing
     * straight up.
     */
    private float mValue = 0;

    /**
     * Half the shorter side; while it is 0, onDraw draws nothing.
     */
    private int radius = 0; //radius of the barometer view
    private int cx = 0;
    private int cy = 0;
    
    //constructors and init
    
    public BarometerView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	
	init(context);
    }

    public BarometerView(Context context, AttributeSet attrs) {
	
	super(context, attrs);
	
	init(context);    
    }

    public BarometerView(final Context context) {
	
	super(context);
	
	init(context);
    }

    private void init(Context context) {
	
	density = context.getResources().getDisplayMetrics().density;
	      
	textSize = context.getResources().getDimension(R.dimen.barometer_digits_size);

	mPaint = new Paint();
	mPaint.setAntiAlias(true);
	mPaint.setColor(Color.BLACK);
	mPaint.setStyle(Paint.Style.FILL);
	mPaint.setTextAlign(Paint.Align.CENTER);
	// The typeface is null until BarActivity.onCreate loads it, so a view built earlier keeps the
	// default face.
	if (BarActivity.getTypeface() != null) mPaint.setTypeface(BarActivity.getTypeface());
	
	mPaint.setTextSize(textSize);
	
	mLinearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	mLinearPaint.setStyle(Paint.Style.FILL);
    }

   
    //functions to change barometer size and drawing
    
    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
	
	cx = width / 2;
	cy = height / 2;
	
	// For example, 800 by 600 gives a centre of (400, 300) and a radius of 300, so the dial fits
	// the shorter side.
	if (width > height){ //set radius depending on width and height of the view

	    radius = cy;
	
	}else{

	    radius = cx;
	}
	
	mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	mCanvas = new Canvas();
	mCanvas.setBitmap(mBitmap);
	
	sizeChanged = true;
	
	super.onSizeChanged(width, height, oldW, oldH);
    }
    
    //drawing barometer board and arrow, board is cached

    @Override
    protected void onDraw(Canvas canvas) {
	
	if (radius != 0 && mBitmap != null){

	    synchronized (this) {
		
		//drawing of the barometer plate to cache Bitmap after size change

		if (sizeChanged) {
	
		    sizeChanged = false;

		    // The fresh canvas has no transform, so this single translate puts its origin at the
		    // centre, and the whole plate is drawn in centre-relative coordinates.
		    mCanvas.translate(cx, cy);

		    // Opposite offsets reverse the gradient diagonal, so the two rings shade in opposite
		    // directions.
		    setLinearPaint(-radius);
		    mCanvas.drawCircle(0.0f, 0.0f, radius - (0.060f * radius), mLinearPaint);   //first circle

		    setLinearPaint(radius);
		    mCanvas.drawCircle(0.0f, 0.0f, radius - (0.076f * radius), mLinearPaint);   //second circle
		    
		    drawFace(mCanvas); //scale
		    
		    drawDigits(mCanvas); //digits
		    
		    setLinearArrowPaint();
		}
		
		//draw cached bitmap

		canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);

		canvas.translate(cx, cy);

		//Draw arrow, rotated by the pressure value
		
		if (mValue != 0) {
		    
		    canvas.rotate(mValue);
		}

		canvas.drawPath(setArrowPath(radius, mArrowPath), mLinearPaint);

		//center to hide the origin of the arrow
		
		mPaint.setColor(DIGITS_COLOR);
		canvas.drawCircle(0.0f, 0.0f, radius * 0.045f, mPaint);
		
		mPaint.setColor(BACK_DIGITS_COLOR);
		canvas.drawCircle(0.0f, 0.0f, radius * 0.015f, mPaint);		
	    }
	}
    }
    
    private Path setArrowPath(float radius, Path mPath){
	
	if (mPath == null && radius > 0){

	    // The needle is laid out in units of 0.8% of radius. For example, radius 300 gives scale
	    // 2.4, putting the tip 216 px above the centre and the tail 96 px below it.
	    float scale = radius * 0.008f;

	    mPath = new Path();
    
    	    mPath.moveTo(0, -90 * scale);

    	    mPath.lineTo(-4 * scale, -35 * scale);
    	    mPath.lineTo(-2 * scale, 0 * scale);
    	    mPath.lineTo(-5 * scale, 35 * scale);
    	    mPath.lineTo(0 * scale, 40 * scale);
    	    mPath.lineTo(5 * scale, 35 * scale);
    	    mPath.lineTo(2 * scale, 0 * scale);
    	    mPath.lineTo(4 * scale, -35 * scale);

    	    mPath.close();
	}
	
	return mPath;
    }
    
    //drawing of the barometer scale
    
    private void drawFace(Canvas canvas) {
    
	setLinearPaint(-radius);
	
	canvas.drawCircle(0.0f, 0.0f, radius - (0.170f * radius), mLinearPaint);
	
	float lineDiff = radius - (0.200f * radius);

	mPaint.setColor(BACK_DIGITS_COLOR);
	canvas.drawCircle(0.0f, 0.0f, lineDiff, mPaint);	
	
	// Each drawLines call strokes full spokes from the centre, and the next filled circle covers
	// their inner part, leaving only ticks. This first set has ticks every 36° starting at 18°.
	drawLines(canvas, -18, 36f, lineDiff * 0.890f, 1);

	mPaint.setColor(BACK_COLOR);
	canvas.drawCircle(0.0f, 0.0f, radius - (0.330f * radius), mPaint);
	
	// Fine ticks every 3.6°, shortened by the circle that follows.
	drawLines(canvas, 0, 3.6f, lineDiff * 0.840f, 1);

	mPaint.setColor(BACK_COLOR);
	canvas.drawCircle(0.0f,  0.0f, radius - (0.350f * radius), mPaint);

	// Ticks every 36° from 0°, falling between the first set, at twice the stroke width.
	drawLines(canvas, 0, 36f, lineDiff * 0.850f, 2);

	mPaint.setColor(BACK_COLOR);
	canvas.drawCircle(0.0f, 0.0f, radius - (0.380f * radius), mPaint);
    }	
    
    private void drawDigits(Canvas canvas) {

	mPaint.setColor(DIGITS_COLOR);
	// Upper arc: the negative vOffset places these labels above the path, and hOffset spreads them
	// from left to right.
	makePath(true);
	
	canvas.drawTextOnPath("74", mTextPath, -radius * 0.820f, -0.070f * radius, mPaint); //74
	canvas.drawTextOnPath("75", mTextPath, -radius * 0.420f, -0.050f * radius, mPaint); //75
	canvas.drawTextOnPath("76", mTextPath, 0.0f, -0.045f * radius, mPaint); //76
	canvas.drawTextOnPath("77", mTextPath, radius * 0.420f, -0.050f * radius, mPaint); //77
	canvas.drawTextOnPath("78", mTextPath, radius * 0.820f, -0.070f * radius, mPaint); //78
	
	makePath(false);
	
	canvas.drawTextOnPath("79", mTextPath, radius * 0.820f, radius * 0.125f, mPaint); //79
	canvas.drawTextOnPath("70", mTextPath, radius * 0.420f, radius * 0.110f, mPaint); //70
	canvas.drawTextOnPath("71", mTextPath, 0.0f, 0.105f * radius, mPaint); //71
	canvas.drawTextOnPath("72", mTextPath, -radius * 0.420f, radius * 0.110f, mPaint); //72
	canvas.drawTextOnPath("73", mTextPath, -radius * 0.820f, radius * 0.125f, mPaint); //73
    }
    
    /**
     * A cubic from (-0.65r, 0) to (0.65r, 0) with control points at x ±0.5655r and y -0.884r for
     * the top arc or +0.884r for the bottom arc.
     */
    private void makePath(boolean top){
	
	mTextPath = new Path();
	float delt_a = radius * 0.65f;
	float delt_x = delt_a * 0.87f;
	float delt_y = radius * 0.884f;
	
	if (!top) delt_y = -delt_y;
	
	mTextPath.moveTo(-delt_a, 0);
	
	mTextPath.cubicTo(-delt_x, -delt_y, delt_x, -delt_y, delt_a, 0);
    }
    
    private void drawLines(Canvas canvas, int gradOffset, float gradDelta, float radius, int width) {
	
	mPaint.setStrokeWidth(width * density);
	mPaint.setColor(Color.BLACK);

	// Angle i runs counter-clockwise from the top: i 0 ends at (0, -radius) and i 90 ends at
	// (-radius, 0).
	for (float i = -gradOffset; i < (360 - gradOffset); i += gradDelta){

	    double rad = Math.toRadians(i);
	    float stopX = -(float)(radius * Math.sin(rad));
	    float stopY = -(float)(radius * Math.cos(rad));

	    canvas.drawLine(0f, 0f, stopX, stopY, mPaint);
	}
    }

    //setting Linear gradient depending on offset direction
    
    private void setLinearPaint(int offset) {
	
	offset = -offset;
	 
	// With o as the negated offset, the gradient runs from (o, -|o|) to (-o, |o|). So offset
	// -radius runs top-right to bottom-left, and offset radius runs top-left to bottom-right.
	mLinearPaint.setShader(new LinearGradient(offset, -Math.abs(offset), -offset, Math.abs(offset), LINEAR_COLORS, LINEAR_POSITIONS, Shader.TileMode.CLAMP));
    }
    
    private void setLinearArrowPaint(){
	 
	// Vertical black-grey-black gradient over ±0.25 radius and clamped beyond it, so the needle is
	// lightest near the hub and solid black toward its ends.
	mLinearPaint.setShader(new LinearGradient(0, -radius * 0.25f, 0, radius * 0.25f, LINEAR_COLORS_ARROW, LINEAR_POSITIONS, Shader.TileMode.CLAMP));
    }

     
    //animation methods
    
    @Override
    protected void onAttachedToWindow() {
	
	mAnimate = true;
	
	super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
	
	super.onDetachedFromWindow();
	
	mAnimate = false;
    }
    
    //for making animation of rotation
    
    @Override
    public void onPressureChanged(float rotateValue){
	
	// Only the stored angle changes; the next onDraw reuses the cached plate and redraws just the
	// needle.
	this.mValue = rotateValue;
	
	invalidate();
    }
}
