package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

/**
*	SituazioniZoomGestureListener.java
*	classe per il processo di swipe della listView SituazioniZoomActivity.java
*   
*/
public class SituazioniZoomGestureListener   extends GestureDetector.SimpleOnGestureListener
											implements View.OnTouchListener {
	
	/**
	 * Defaults in pixels, replaced in setListView by the stored parameters.
	 */
	int SWIPE_MIN_DISTANCE = 120;
	int SWIPE_MAX_OFF_PATH = 250;
	int SWIPE_THRESHOLD_VELOCITY = 200;
	GestureDetector gDetector;
	Context myContext;
	ListView listV;
	Contatto cont;
	Activity myActivity;
	Utility uti;

	/**
	* costruttore
	*  
	*/
	public SituazioniZoomGestureListener (){
		
	}

	/**
	* costruttore
	* @param {Context} Activity
	* @param {GestureDetector} rilevatore della sequenza di tocchi 
	*  
	*/
	public SituazioniZoomGestureListener (Context context, GestureDetector gDetector){
		
		// Without a supplied detector one is made that sends its events back to this listener.
		if (gDetector == null)
			gDetector = new GestureDetector(context,this);
		this.myContext = context;
		
		this.gDetector = gDetector;
		
	}
	
	/**
	* costruttore
	* @param {Context} Activity 
	*  
	*/
	public SituazioniZoomGestureListener(Context context) {
		this(context, null);
	}

	/**
	* ogni volta che avviene un evento di tocco sullo schermo dispatcha al GestureDetector
	* @param{MotionEvent} 
	*  
	*/
	@Override
	public boolean onTouch(View v, MotionEvent event) {

	
		// Any fling that is not handled falls through the detector, so taps still reach the list's
		// click listener.
		return gDetector.onTouchEvent(event);
	}
	
	public GestureDetector getDetector(){
		return gDetector;
	}
	
	
	@Override
	public void onLongPress(MotionEvent e) {
	
	}
	
	/**
	 * Must be called before any fling happens, because onFling uses listV and uti.
	 */
	public void setListView(ListView lv, Activity act){
		listV = lv;
		myActivity = act;
		myContext = act;
		uti = new Utility (myContext);
		SWIPE_MIN_DISTANCE = uti.getSwipeParameter("SWIPE_MIN_DISTANCE");
		SWIPE_MAX_OFF_PATH = uti.getSwipeParameter("SWIPE_MAX_OFF_PATH");
		SWIPE_THRESHOLD_VELOCITY = uti.getSwipeParameter("SWIPE_THRESHOLD_VELOCITY");
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		boolean result = false;
		// The result is thrown away; the call only computes a row position.
		listV.pointToPosition(Math.round(e1.getX()), Math.round(e1.getY()) ); // prendo una prima posizione
		uti = new Utility (myContext);
		
		// Movement larger vertically than the off-path limit counts as a vertical swipe, and
		// nothing is done with it.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
			// Lo swipe se SU e GIù
			if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) 
				return result;
			
			if (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
				return result;
			
			// Nessuna azione per lo swipe verticale
			if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE){
				
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE){
				
			}
				
		}else {
			
			// Lo swipe se DESTRA e SINISTRA
			if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) 
				return result;

			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE){
			
				if (uti.isToastLog() )
					Toast.makeText(myContext,"swipe RightToLeft ",Toast.LENGTH_SHORT).show();
			
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE){
				
				if (uti.isToastLog() )
					Toast.makeText( myContext,"swipe LeftToRight ",Toast.LENGTH_SHORT).show();
				// Torno alla schermata delle situazioni del contatto
				Intent i = new Intent(myContext,SituazioniContattoActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// cont is never assigned in this class, so the extra is always null and the target
				// activity must fall back on the stored current contact.
				i.putExtra("contatto", cont);
				myContext.startActivity(i);
			}
				
		}
		
		return super.onFling(e1, e2, velocityX, velocityY);
	}

}
