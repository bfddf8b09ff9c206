/*
 * Turns touch events from the email screen into swipe decisions using distance and velocity
 * thresholds loaded through Utility. A left-to-right swipe returns to MainActivity with CLEAR_TOP,
 * a right-to-left swipe only shows an optional toast, and vertical swipes have no effect.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class EmailGestureListener extends GestureDetector.SimpleOnGestureListener implements
	View.OnTouchListener {

	Context myContext;
	Activity myActivity;
	Utility uti;
	GestureDetector gDetector;
	// Parametri gestibili da file di impostazione
	int SWIPE_MIN_DISTANCE = 120;
	int SWIPE_MAX_OFF_PATH = 250;
	int SWIPE_THRESHOLD_VELOCITY = 200;
	
	Contatto cont;

	/**
	 * Leaves gDetector null, so onTouch cannot be used on an instance built this way.
	 */
	public EmailGestureListener() {
		super();
	}

	public EmailGestureListener(Context context) {
		this(context, null);
	}

	/**
	 * When no detector is passed in, one is created with this listener as its callback.
	 */
	public EmailGestureListener(Context context, GestureDetector gDetector) {
		if (gDetector == null)
			gDetector = new GestureDetector(context, this);

		this.myContext = context;
		this.gDetector = gDetector;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gDetector.onTouchEvent(event);
	}

	public GestureDetector getDetector() {
		return gDetector;
	}
	
	public void setStartParam(Activity act) {
		myActivity = act;
		myContext = act;

		uti = new Utility(myContext);
		SWIPE_MIN_DISTANCE = uti.getSwipeParameter("SWIPE_MIN_DISTANCE");
		SWIPE_MAX_OFF_PATH = uti.getSwipeParameter("SWIPE_MAX_OFF_PATH");
		SWIPE_THRESHOLD_VELOCITY = uti
				.getSwipeParameter("SWIPE_THRESHOLD_VELOCITY");
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		uti = new Utility(myContext);

		// swipe verticale
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH
					|| Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
				return false;

			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
				// swipe verticale dal basso verso l'alto
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
				// swipe verticale dall'alto verso il basso
			}
		} else {
			// For example e1.x 50 and e2.x 200 at velocity 300 give a rightward distance of 150,
			// above 120, so this is a left-to-right swipe.
			if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
				return false;

			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				// uscire a sinistra
				if (uti.isToastLog())
					Toast.makeText(myContext, "swipe RightToLeft ", Toast.LENGTH_SHORT).show();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
				// uscire a destra
				if (uti.isToastLog())
					Toast.makeText(myContext, "swipe LeftToRight ", Toast.LENGTH_SHORT).show();
				
				// EmailActivity esce e ritorna al MainActivity
				Intent i = new Intent(myContext, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("contatto", cont);
				myContext.startActivity(i);
			}
		}

		// Returns the base class result rather than reporting the swipe as consumed.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

}
