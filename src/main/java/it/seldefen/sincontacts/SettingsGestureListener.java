/*
 * Turns flings into navigation for the settings screen. onTouch feeds events to a GestureDetector,
 * which calls back onFling on this object. A fast, mostly horizontal left-to-right fling starts
 * MainActivity. Right-to-left flings at most show a toast, and vertical flings do nothing.
 * setStartParam replaces the default thresholds with values from Utility and sets the activity
 * context used to start MainActivity.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class SettingsGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	
	
	Context myContext;
	Activity myActivity;
	GestureDetector gDetector;
	//Parametri di default
	int SWIPE_MIN_DISTANCE    = 120;
	/**
	 * Distances are compared with MotionEvent coordinates in pixels, and velocity with the
	 * detector's pixels-per-second values. These defaults hold until setStartParam overrides them.
	 */
	int SWIPE_MAX_OFF_PATH    = 250;
	int SWIPE_THRESHOLD_VELOCITY = 200;
	
	
	Contatto cont;
	
	Utility uti;
	
	/**
	 * A null detector is replaced by one that reports back to this listener, so the one-argument
	 * constructor always has a detector to feed.
	 */
	public SettingsGestureListener(Context context, GestureDetector gDetector){ 
		
		if (gDetector == null) {
			gDetector = new GestureDetector(context, this);
		} 
		myContext = context;
		this.gDetector = gDetector;
	}
	public SettingsGestureListener(Context context){
		this(context, null);
	}
	

	public SettingsGestureListener() {
	}
	//Passa gli eventi touch al GestureDetector
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gDetector.onTouchEvent(event);
	}
	public GestureDetector getDetector(){
		return gDetector;
	}
	public void setStartParam(Activity act){
		myActivity = act;
		myContext = act;
		uti = new Utility(myContext);
		//SI MODIFICANO DINAMICAMENTE TRAMITE I CAMPI 
		SWIPE_MIN_DISTANCE        = uti.getSwipeParameter("SWIPE_MIN_DISTANCE");
		SWIPE_MAX_OFF_PATH        = uti.getSwipeParameter("SWIPE_MAX_OFF_PATH");
		SWIPE_THRESHOLD_VELOCITY  = uti.getSwipeParameter("SWIPE_THRESHOLD_VELOCITY");
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result    = false;
        uti = new Utility(myContext);
		  // Example with the defaults: a fling from (100,300) to (400,320) moves 20 vertically,
		  // which is within 250, so the horizontal branch runs. At velocityX 800 (at least 200)
		  // and 300 pixels rightward (over 120), it counts as left-to-right. If both axes move
		  // more than 250, the fling is ignored.
		  if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
        	  if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) { 
        		  return result;
		       } else {
					   //***Swipe Top-Bot Bot-Top***
					   if (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
						   return result;
					   } else {
						   
						   // Vertical flings are classified but trigger nothing. They fall through
						   // to the superclass result.
						   if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
							   //Swipe verso l'alto: nessuna azione
						   } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE){
							   //Swipe verso il basso: nessuna azione
						   }
					   }
		       }
		   }
		   else {
				   //***Swipe Left-Right Right-Left***
				   if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
					   return result;
				   }
				   // A velocity exactly at the threshold passes, because only a smaller one
				   // returns early. Distance must be strictly greater than the minimum.
				   if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					 //RtoL
						if (uti.isToastLog() == true) Toast.makeText(myContext, "swipe RightToLeft ", Toast.LENGTH_SHORT).show();
						
				   } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE){
							//LtoR
							if (uti.isToastLog() == true) Toast.makeText(myContext, "swipe LeftToRight ", Toast.LENGTH_SHORT).show();
									// myContext must already be an activity, set by setStartParam,
									// since this intent has no NEW_TASK flag.
									Intent i = new Intent(myContext, MainActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								            i.putExtra("contatto", cont);
								            myContext.startActivity(i);
					   }
		   		}  
		     // SimpleOnGestureListener.onFling returns false, so every path reports the fling as
		     // not consumed, even after navigating.
		     result = super.onFling(e1, e2, velocityX, velocityY);
		     return result;  
	}
	
	
	//GESTIONE LONG CLICK
	@Override
	public void onLongPress(MotionEvent e){
	}
}
