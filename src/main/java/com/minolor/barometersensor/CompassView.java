/*
 * Draws a compass dial whose fixed parts are painted into an offscreen bitmap, with an arrow that
 * each frame is turned by the first orientation value. onSizeChanged sizes that bitmap and sets
 * sizeChanged. While the flag is set, onDraw repaints the cached dial, then on every call copies
 * it and draws the rotated arrow and hub. onOrientationChanged stores the values and invalidates.
 * setRotateSide picks a ring layout whose diagonal labels turn with the arrow instead of being
 * cached. The helpers share mPaint and mLinearPaint, so the order in which they set colour, style
 * and shader matters.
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

import com.minolor.barometersensor.managers.OrientationManager;

public class CompassView extends View implements OrientationManager.OrientationChanges {
	
	private static final String TAG = "Compas_View";
	private static final boolean DEBUG = false;

	private static final int LABELS_COLOR = Color.argb(255,82,82,82);
	private static final int BACK_COLOR = Color.argb(255, 202, 196, 168);
	private static final int GREEN_COLOR = Color.argb(255, 2, 164, 0);
	private static final int STROKE_COLOR = Color.argb(255, 172, 164, 148);
	private static final int SIDES_COLOR = Color.argb(112, 0, 0, 0);
	private static final int SIDES_LABELS_COLOR = Color.argb(136, 255, 255, 255);
	
	private static final int[] LINEAR_COLORS = {0xF0103040, 0xC0DFDFDF, 0xF0403020};
	private static final int[] LINEAR_COLORS_ARROW = {0xFF000028, 0xFF666666, 0xFF280000};
	private static final float[] LINEAR_POSITIONS = {0, 0.5f, 1};
	
	/**
	 * Static, so each instance's init overwrites these values for every instance.
	 */
	private static float density = 1.f;
	private static float textSize = 24.f;
    /**
     * Caller's orientation array; only element 0 is read, as a rotation in degrees.
     */
    private float[] mValues;
    private Paint mPaint = new Paint();
    private Paint mLinearPaint = new Paint();
    /**
     * Must hold at least eight entries: 0, 2, 4 and 6 go on the axes, 1, 3, 5 and 7 on the
     * diagonals.
     */
    private static String[] mFaceLabels;
    private Bitmap mBitmap = null;
    private Canvas mCanvas = new Canvas();
    private Path mArrowPath = null;
    private Path mSidesPath = null;
    private Path mTextPath = new Path();
    
    private boolean mAnimate = false;
    /**
     * Set when the cached dial is stale (resize or mode change), cleared once onDraw has repainted
     * it.
     */
    private boolean sizeChanged = false;
    private boolean rotateSides = false;
    
    /**
     * Half the smaller view side; 0 until the first layout, which makes onDraw skip drawing.
     */
    private int radius = 0;
    private int cx = 0;
    private int cy = 0;

	public CompassView(Context context) {
		super(context);
		init(context);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
    private void init(Context context) {
    	density = context.getResources().getDisplayMetrics().density;
    	textSize = context.getResources().getDimension(R.dimen.compass_text_size);
    	mFaceLabels = context.getResources().getStringArray(R.array.compass_face_values);
    	
    	mPaint = new Paint();
    	mPaint.setAntiAlias(true);
    	mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		// The shared typeface is applied only when one is available; otherwise the default face is
		// kept.
		if (BarActivity.getTypeface() != null) {
			mPaint.setTypeface(BarActivity.getTypeface());
		}
		
		mLinearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinearPaint.setStyle(Paint.Style.FILL);    		    	    		
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	
    	cx = w/2;
    	cy = h/2;
    	
    	// For example 400x300 gives cx=200, cy=150 and radius=150, so the dial fits the shorter
    	// side.
    	if(w>h)
    		radius = cy;
    	else
    		radius = cx;
    	
   		// ARGB_8888 keeps the area outside the dial transparent when the bitmap is drawn over the
   		// background.
   		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas();
        mCanvas.setBitmap(mBitmap);        
   		sizeChanged = true;   		    	
    	super.onSizeChanged(w, h, oldw, oldh);
    }
          
    @Override
	protected void onDraw(Canvas canvas) {
    	
    	if(radius == 0 || mBitmap == null)
    		return;
    	
    	synchronized (this) {    	
	    	if(sizeChanged){
	    		sizeChanged = false;
	    		// The cached layer is cleared and its origin reset, then moved to the dial centre;
	    		// every later dial draw uses coordinates relative to that centre.
	    		mBitmap.eraseColor(Color.TRANSPARENT);
	    		mCanvas.setMatrix(null);
	    		mCanvas.translate(cx, cy);
        		
	    		// Ring mode draws a translucent band at 0.595 of the radius (89.25 px for radius
	    		// 150), with short ticks every 15 degrees and longer black ones every 45.
	    		if(rotateSides){
	    			mPaint.setColor(SIDES_COLOR);
		        	mPaint.setStrokeWidth(1.4f*textSize);
		        	mPaint.setStyle(Paint.Style.STROKE);
		        	float radiusCircle = radius-0.405f*radius;
    				mCanvas.drawCircle(0, 0, radiusCircle, mPaint);
		        	
		        	mPaint.setColor(SIDES_LABELS_COLOR);
		        	drawLittleLines(mCanvas, radiusCircle, 15, 2, 0.2f*textSize);
		        	
		        	mPaint.setColor(Color.BLACK);
		        	drawLittleLines(mCanvas, radiusCircle, 45, 2, 0.7f*textSize);
	    		} else {
	    			// Two slightly different discs, with horizontal and then vertical gradients,
	    			// leave a thin shaded rim around the face.
	    			setLinearPaint(-radius);
	        		mCanvas.drawCircle(0, 0, radius-0.06f*radius, mLinearPaint);
	        		
	        		setLinearPaint(radius);
	        		mCanvas.drawCircle(0, 0, radius-0.076f*radius, mLinearPaint);
	        		
	        		drawCompasFace(mCanvas); 
	    		}
        						
        		drawSides(mCanvas);
        		drawLabels(mCanvas);
        		
        		// In ring mode the diagonal labels are skipped here and drawn each frame after the
        		// rotation instead.
        		if(!rotateSides){
	        		mPaint.setColor(LABELS_COLOR);
	        		drawSidesLabels(mCanvas);
        		}
        		
        		// Must be the last shader set on mLinearPaint, because the arrow below reuses that
        		// paint on every frame.
        		setLinearArrowPaint();	        		
	    	}	    	    	
	    	
	    	canvas.drawBitmap(mBitmap, 0, 0, null);    		    	
	    	// Later drawing is centred so that the rotation below turns about the dial centre;
	    	// with no values yet the arrow stays upright.
	    	canvas.translate(cx, cy);
	    	    	
	    	if (mValues != null)
	    		canvas.rotate(-mValues[0]);
	    	
	    	if(rotateSides){
	    		mPaint.setColor(SIDES_LABELS_COLOR);
	    		drawSidesLabels(canvas);
	    	}
	    		    		    		    		    	  			
			canvas.drawPath(setArrowPath(radius, mArrowPath), mLinearPaint);
			
			// Hub: a black disc of 0.045 radius with a small dot in the face colour.
			mPaint.setColor(Color.BLACK);
			canvas.drawCircle(0, 0, radius*0.045f, mPaint);
			mPaint.setColor(BACK_COLOR);
			canvas.drawCircle(0, 0, radius*0.011f, mPaint);
    	}
    }
          
    /**
     * Given null and a positive radius, builds a symmetric arrow in units k of 0.8% of the radius,
     * from y=-80k to 80k; for radius 150, k=1.2 and the tip is at y=-96. Otherwise it returns the
     * given path unchanged.
     */
    private Path setArrowPath(float rad, Path mPath){
		    	
    	if(mPath == null && rad > 0){
    		
    		final float k = rad*0.008f;    				    				
        	mPath = new Path();
    		mPath.moveTo(0, -80*k);
    		mPath.lineTo(-10*k, -60*k);    		
    		mPath.lineTo(-4*k,-62*k);    		
    		mPath.lineTo(-4*k, 0);    		
    		mPath.lineTo(-8*k, 20*k);
    		mPath.lineTo(0, 80*k);
    		mPath.lineTo(8*k, 20*k);
    		mPath.lineTo(4*k, 0);    		
    		mPath.lineTo(4*k,-62*k);    		
    		mPath.lineTo(10*k, -60*k);
    		mPath.close();  		
    		
    	}
    	return mPath;
    }
    
    /**
     * The star is drawn twice, the second time turned 45 degrees, for eight points; rotating back
     * and restoring FILL leave the canvas and paint as the later helpers expect.
     */
    private void drawSides(Canvas canvas){
    	mPaint.setStyle(Paint.Style.STROKE);
    	mPaint.setColor(STROKE_COLOR);  
    	mPaint.setStrokeWidth(2.f*density);
    	
    	canvas.drawPath(setSidesPath(radius, mSidesPath), mPaint);
    	canvas.rotate(45);
    	canvas.drawPath(setSidesPath(radius, mSidesPath), mPaint);    	
		canvas.rotate(-45);
    	mPaint.setStyle(Paint.Style.FILL);
    }
    
    /**
     * Four-pointed star in units of 1.15% of the radius: outer corners at (±30k, ±30k) and notches
     * 10k from the centre on the axes; for radius 150, k=1.725 and a corner sits at (51.75,
     * 51.75).
     */
    private Path setSidesPath(float rad, Path mPath){
    	
    	if(mPath == null && rad > 0){    		
    		final float k = rad*0.0115f;
    		
    		mPath = new Path();
    		mPath.moveTo(-30*k, -30*k);
    		mPath.lineTo(-10*k, 0);    		
    		mPath.lineTo(-30*k, 30*k);    		
    		mPath.lineTo(0, 10*k);    		
    		mPath.lineTo(30*k, 30*k);
    		mPath.lineTo(10*k, 0);
    		mPath.lineTo(30*k, -30*k);    		    		    		
    		mPath.lineTo(0, -10*k);    		
    		mPath.close();    		
    	}
    	return mPath;
    }
    
    /**
     * Discs are layered so that only the tick ends show: 5-degree lines reach 0.736r but are
     * covered up to 0.72r; 15-degree lines show from 0.7r to 0.736r and 45-degree lines from 0.7r
     * to 0.776r.
     */
    private void drawCompasFace(Canvas canvas){
    	setLinearPaint(-radius);
    	canvas.drawCircle(0, 0, radius-0.17f*radius, mLinearPaint);
		  		
		float delta_r = radius-0.2f*radius;
    	mPaint.setColor(BACK_COLOR);
    	canvas.drawCircle(0, 0, delta_r, mPaint);
    	drawLines(canvas, delta_r*0.92f, 5, 1);

    	mPaint.setColor(BACK_COLOR);
    	canvas.drawCircle(0, 0, radius-0.28f*radius, mPaint);
		drawLines(canvas, delta_r*0.92f, 15, 2);
		drawLines(canvas, delta_r*0.97f, 45, 3);

    	mPaint.setColor(BACK_COLOR);
    	canvas.drawCircle(0, 0, radius-0.3f*radius, mPaint);    		
    }
    
    /**
     * Label 0 is at the top on a white disc, 4 at the bottom in red, 6 on the left in white and 2
     * on the right in green; the y of 8*density drops the side labels about level with the centre.
     */
    private void drawLabels(Canvas canvas){
    	mPaint.setTextSize(textSize);
    	
    	mPaint.setColor(Color.WHITE);
		canvas.drawCircle(0, -0.55f*radius-textSize*0.35f, textSize*0.55f, mPaint);
    	
    	mPaint.setColor(Color.BLACK);
        canvas.drawText(mFaceLabels[0], 0, -radius*0.55f, mPaint);
        
        mPaint.setColor(Color.RED);
    	canvas.drawText(mFaceLabels[4], 0, radius*0.64f, mPaint);
    	
    	mPaint.setColor(Color.WHITE);
    	canvas.drawText(mFaceLabels[6], -radius*0.595f, 8*density, mPaint);
    	
    	mPaint.setColor(GREEN_COLOR);
    	canvas.drawText(mFaceLabels[2],  radius*0.595f, 8*density, mPaint);    		    	    	
    }
    
    /**
     * Labels follow arcs: 7 and 1 above the upper arc, 5 and 3 below the lower one, shifted 0.39
     * radius to either side of the arc's middle.
     */
    private void drawSidesLabels(Canvas canvas){    	    	    			
    	mPaint.setTextSize(textSize*0.65f);
		
    	makePath(true);
    	
    	canvas.drawTextOnPath(mFaceLabels[7], mTextPath, -radius*0.39f, -0.09f*radius, mPaint);
    	canvas.drawTextOnPath(mFaceLabels[1], mTextPath, radius*0.39f, -0.09f*radius, mPaint);
    	
    	makePath(false);
		canvas.drawTextOnPath(mFaceLabels[5], mTextPath, -radius*0.39f, 0.14f*radius, mPaint);
		canvas.drawTextOnPath(mFaceLabels[3], mTextPath, radius*0.39f, 0.14f*radius, mPaint);
    }
    
    /**
     * Replaces mTextPath with a cubic from (-0.5r, 0) to (0.5r, 0) whose control points lie 0.68r
     * above (top) or below it, with x at ±0.435r.
     */
    private void makePath(boolean top){
    	mTextPath = new Path();
    	float delt_a = radius*0.5f;
    	float delt_x = delt_a*0.87f;
    	float delt_y = radius*0.68f;
    	
    	if(!top)
    		delt_y = -delt_y;
    	
		mTextPath.moveTo(-delt_a, 0);
		mTextPath.cubicTo(-delt_x, -delt_y, delt_x, -delt_y, delt_a, 0);		
    }
    
    /**
     * Draws spokes from the centre every gradOffset degrees, starting at the top and going
     * anticlockwise (i=90 ends at (-radius, 0)); it forces black, and the parameter hides the
     * field radius.
     */
    private void drawLines(Canvas canvas, float radius, int gradOffset, int width){
    	
    	mPaint.setStrokeWidth(width*density);
    	mPaint.setColor(Color.BLACK);
    	
    	for(int i=0; i<360; i+=gradOffset){
			double rad = Math.toRadians(i);
			canvas.drawLine(0, 0, -(float)(radius*Math.sin(rad)), -(float)(radius*Math.cos(rad)), mPaint);
		}    	
    }
    
    /**
     * Unlike drawLines, keeps the caller's paint colour and draws only the outer length of each
     * spoke.
     */
    private void drawLittleLines(Canvas canvas, float radius, int gradOffset, int width, float length){
    	mPaint.setStrokeWidth(width*density);
		float startLength = radius - length;
    	for(int i=0; i<360; i+=gradOffset){
			double rad = Math.toRadians(i);
			canvas.drawLine(-(float)(startLength*Math.sin(rad)), -(float)(startLength*Math.cos(rad)), 
					-(float)(radius*Math.sin(rad)), -(float)(radius*Math.cos(rad)), mPaint);
		}    	
    }
    
    private void setLinearPaint(int offset){
    	int x0 = 0;
    	int y0 = 0;
    	
    	// positive offset gives a vertical gradient, otherwise a horizontal one
    	if(offset > 0)
    		y0 = offset;
    	else
    		x0 = offset;
    	
		// For offset -150 the gradient runs from (-150, 0) to (150, 0); for 150 it runs from (0,
		// -150) to (0, 150).
		mLinearPaint.setShader(new LinearGradient(x0, -y0, -x0, y0, LINEAR_COLORS, LINEAR_POSITIONS, Shader.TileMode.CLAMP));		
    }
    
    private void setLinearArrowPaint(){
    	// Vertical gradient across ±0.25 radius; CLAMP gives the parts of the arrow beyond it the
    	// end colours.
    	mLinearPaint.setShader(new LinearGradient(0, -radius*0.25f, 0, 0.25f*radius, LINEAR_COLORS_ARROW, LINEAR_POSITIONS, Shader.TileMode.CLAMP));
    }
    
    public void setRotateSide(boolean rotate){
    	rotateSides = rotate;
    	// Only marks the cache stale; the new layout appears on the next redraw.
    	sizeChanged = true;
    }
    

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

	@Override
	public void onOrientationChanged(float[] values) {
		// Keeps the caller's array reference rather than a copy, then requests a redraw.
		mValues = values;
		invalidate();
	}
}
