/*
 * Turns fling gestures into actions: a left-to-right horizontal fling opens MainActivity with the
 * `cont` field as the "contatto" extra, and every other direction does nothing beyond an optional
 * toast. Touches reach onTouch, which passes them to the GestureDetector, and the detector calls
 * back into onFling. The three thresholds start at fixed defaults. Calling setStartParam replaces
 * them with values read through Utility and makes the given Activity the context used for toasts
 * and for starting the activity.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class InfoGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener  {

	// Dichiarazioni iniziali
	Contatto cont;
	Activity myActivity;
	/**
	 * Default thresholds, compared against MotionEvent coordinates in pixels and fling velocities
	 * in pixels per second.
	 */
	int SWIPE_MIN_DISTANCE = 120;
	int SWIPE_MAX_OFF_PATH = 250;
	int SWIPE_THRESHOLD_VELOCITY = 200;
	GestureDetector gDetector;
	Context myContext;
	Utility uti;

	// costruttore vuoto
	public InfoGestureListener() {}

	public InfoGestureListener(Context context, GestureDetector gDetector) {
		// With no detector supplied, this object becomes the detector's own listener, so it both
		// feeds touches in and receives the gesture callbacks.
		if (gDetector == null) {gDetector = new GestureDetector(context, this);}
		this.myContext = context;
		this.gDetector = gDetector;
	}

	public InfoGestureListener(Context context){
		this(context, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gDetector.onTouchEvent(event);
	}

	public GestureDetector getDetector(){
		return gDetector;
	}

	public void setStartParam(Activity act) {
		this.myActivity = act;
		this.myContext = act;
		uti = new Utility(myContext);
		SWIPE_MIN_DISTANCE = uti.getSwipeParameter("SWIPE_MIN_DISTANCE");
		SWIPE_MAX_OFF_PATH = uti.getSwipeParameter("SWIPE_MAX_OFF_PATH");
		SWIPE_THRESHOLD_VELOCITY = uti.getSwipeParameter("SWIPE_THRESHOLD_VELOCITY");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean result = false;
		uti = new Utility(myContext);	

		// A vertical travel above SWIPE_MAX_OFF_PATH makes the fling vertical; the vertical branch
		// has no action. Example: from (100,400) to (400,420) the Y travel is 20, which is not
		// above 250, so the fling is horizontal. With velocityX of at least 200, an X travel of
		// 300 > 120 counts as left-to-right.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
			
		{
			// eventi lungo l'asse Y
			if ( (Math.abs(e1.getX() - e2.getX()) <= SWIPE_MAX_OFF_PATH) && (Math.abs(velocityY) >= SWIPE_THRESHOLD_VELOCITY)) 
			{
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) 
				{
					// Verso l'alto
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE){
					// Verso il basso
				}
			}
		} 
		else 
		{
			// eventi lungo l'asse X
			
			if (Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY)
				
			{					
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
				{

					// dalla Dx verso la Sn
					// qui ci faccio niente
					if (  uti.isToastLog() )
						Toast.makeText(myContext, "swipe RightToLeft ", Toast.LENGTH_SHORT).show();

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE){

					// dalla Sn verso la Dx

					if ( uti.isToastLog() )
						Toast.makeText(myContext, "swipe LeftToRight ", Toast.LENGTH_SHORT).show();

					// chiamo un altra Activity 
					Intent i = new Intent(myContext, MainActivity.class);	
					// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
					// MainActivity in the task instead of stacking a new copy over them.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					i.putExtra("contatto", cont);		
					myContext.startActivity(i);	

				}
			}
		}

		// SimpleOnGestureListener.onFling returns false, so this method reports the fling as
		// unhandled even when it has started MainActivity.
		result = super.onFling(e1, e2, velocityX, velocityY);
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

}
