/*
 * Holds one pressure reading in millibars together with its mmHg value and ready-made labels. Each
 * constructor fills a different subset, and fields it skips stay zero or null. The millibar-only
 * one gives the dial angle and a whole-number mmHg label. The stored-record one gives an id, a
 * date label and an mmHg label. The one with resources gives the angle, a combined mmHg and
 * millibar label, and an mmHg label.
 */
package com.minolor.barometersensor.managers;

import android.content.res.Resources;
import android.text.Spanned;

import com.minolor.barometersensor.AppUtils;
import com.minolor.barometersensor.R;

import java.util.Date;

public class PressureObject{
	
	private static final double FACTOR_MBAR_TO_MMHG = 0.75006375541921;
	private long id = 0L;
	private float mbar = 0.0f;
	private float mmhg = 0.0f;
	private float angle = 0.0f;
	private Spanned textAll;
	private Spanned textMmHg;
	private Date date;
	
	public PressureObject (float mBar){
		mbar = mBar;
		mmhg = calculateMmHg(mBar);
		angle = getAngle(mmhg);
		textMmHg = getMmHgRound(mmhg);
	}
	
	public PressureObject (long id, long date, float mBar, Resources res){
		this.id = id;
		mbar = mBar;
		mmhg = calculateMmHg(mBar);
		this.date = new Date(date);
		textAll = AppUtils.fromHtml(AppUtils.getDateString(this.date));
		textMmHg = getMmHgSpanned(res, mmhg);
	}
	
	public PressureObject (Resources res, float mBar){
		mbar = mBar;
		mmhg = calculateMmHg(mBar);
		angle = getAngle(mmhg);
		textAll = getAllSpanned(res, mBar, mmhg);
		textMmHg = getMmHgSpanned(res, mmhg);
	}
	
	private float calculateMmHg(float mbar){
		return (float) (mbar * FACTOR_MBAR_TO_MMHG);
	}
	
	private float getAngle(float mmHg){
		// Maps pressure to a dial angle centred on 760 mmHg at 3.6 degrees per mmHg: 1000 mbar
		// gives 750.06 mmHg and an angle of about -35.8.
		return (mmHg - 760f) * 3.6f;
	}
	
	private Spanned getAllSpanned(Resources res, float mBar, float mmHg){
		return AppUtils.fromHtml(res.getText(R.string.mmhg) + " " + roundHtmlString(mmHg, 2) 
				+ " &#8212; " + roundHtmlString(mBar, 2) + " " + res.getText(R.string.mbar));
	}
	
	private Spanned getMmHgSpanned(Resources res, float mmHg){
		// Without resources the unit text is left out.
		if(res == null) return AppUtils.fromHtml(roundHtmlString(mmHg, 2));
		return AppUtils.fromHtml(roundHtmlString(mmHg, 2) + " " + res.getText(R.string.mmhg));
	}
	
	public Spanned getMmHgRound(float mmHg){
		return AppUtils.fromHtml(String.valueOf(roundInt(mmHg)));
	}
	
	private String roundHtmlString(float number, int scale) {
		return "<b>" + String.format("%."+String.valueOf(scale)+"f", number)+ "</b>";
	}
	
	/**
	 * Rounds half up by the fractional part: 750.5 gives 751 and 750.49 gives 750.
	 */
	private int roundInt(float number) {
		return (number - (int)number >= 0.5f)?(int)number+1:(int)number;
	}
	
	/**
	 * For a scale of 1 or more, pow is 10 to that power. 1.236 at scale 2 gives 123.6, the
	 * fraction 0.6 rounds it up to 124, and the result is 1.24.
	 */
	public float roundFloat(float number, int scale) {
		int pow = 10;
		for (int i = 1; i < scale; i++)
			pow *= 10;
		float tmp = number * pow;
		return ((float) (int) ((tmp - (int) tmp) >= 0.5f ? ++tmp : tmp)) / pow;
	}

	@Override
	public String toString() {
		return "PressureObject [mbar=" + mbar + ", mmHg=" + mmhg + ", angle="
				+ angle + "\nlabel=" + textAll + "]";
	}

	public float getMbar() {
		return mbar;
	}
	
	public float getMmHg(){
		return mmhg;
	}
	
	public float getRotationAngle(){
		return angle;
	}
	
	public Spanned getAllLabel(){
		return textAll;
	}
	
	public Spanned getMmHgLabel(){
		return textMmHg;
	}
	
	public long getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

}
