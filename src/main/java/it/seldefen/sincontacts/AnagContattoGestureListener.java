/*
 * Turns touch events forwarded from the contact detail screen into fling gestures and acts on
 * horizontal ones. A right-to-left swipe may only show a toast, while a left-to-right swipe starts
 * MainActivity with the cont field as its "contatto" extra. setStartParam must run after
 * construction to set the Activity, a Utility and the three thresholds read from it, which replace
 * the defaults.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class AnagContattoGestureListener extends GestureDetector.SimpleOnGestureListener implements
		View.OnTouchListener {

	/**
	 * These are default fling thresholds in pixels and pixels per second, used only until
	 * setStartParam overwrites them.
	 */
	int SWIPE_MIN_DISTANCE = 120;
	int SWIPE_MAX_OFF_PATH = 250;
	int SWIPE_THRESHOLD_VELOCITY = 200;
	Context myContext;
	Activity myActivity;
	Utility uti;

	Contatto cont;

	GestureDetector gDetector;

	public AnagContattoGestureListener() {
		super();
	}

	public AnagContattoGestureListener(Context context) {
		this(context, null);
	}

	public AnagContattoGestureListener(Context context, GestureDetector gd) {

		// Without a supplied detector, one is built around this listener, so its gestures come
		// back to onFling.
		if (gd == null)
			gd = new GestureDetector(context, this);
		this.myContext = context;
		this.gDetector = gd;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = gDetector.onTouchEvent(event);
		return result;
	}

	public GestureDetector getDetector() {
		return gDetector;
	}

	public void setStartParam(Activity a) {
		myActivity = a;
		myContext = a;

		uti = new Utility(myContext);

		SWIPE_MIN_DISTANCE = uti.getSwipeParameter("SWIPE_MIN_DISTANCE");
		SWIPE_MAX_OFF_PATH = uti.getSwipeParameter("SWIPE_MAX_OFF_PATH");
		SWIPE_THRESHOLD_VELOCITY = uti
				.getSwipeParameter("SWIPE_THRESHOLD_VELOCITY");

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		uti = new Utility(myContext);

		// Example with the defaults: start x 400, end x 200, vertical drift 30, velocityX -900.
		// The drift is within 250, the speed is above 200 and the leftward distance of 200 exceeds
		// 120, so the fling counts as right to left.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			if ((Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
					|| (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY))
				return false;
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {

			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {

			}

		} else if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
			return false;
		} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
			if (uti.isToastLog())
				Toast.makeText(myContext, "swipe RightToLeft ",
						Toast.LENGTH_SHORT).show();

		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
			if (uti.isToastLog())
				Toast.makeText(myContext, "swipe LeftToRight ",
						Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(myContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("contatto", cont);
			myContext.startActivity(intent);
		}

		// This line is also reached after a recognized swipe; the base SimpleOnGestureListener
		// returns false here.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

}
