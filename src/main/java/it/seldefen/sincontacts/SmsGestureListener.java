package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
*	SmsGestureListener.java
*	Classe che prende i gesti del dito sullo schermo per swipe
* e per uscire con swipe left to right
*  
*/

public class SmsGestureListener   extends GestureDetector.SimpleOnGestureListener
											implements View.OnTouchListener {
	
	/**
	 * Defaults in pixels until setStartParam reads the stored values.
	 */
	int SWIPE_MIN_DISTANCE = 120;
	int SWIPE_MAX_OFF_PATH = 250;
	int SWIPE_THRESHOLD_VELOCITY = 200;
	GestureDetector gDetector;
	Context myContext;
	Contatto cont;
	Activity myActivity;
	Utility uti;

	/**
	* costruttore
	*  
	*/
	public SmsGestureListener (){
		
	}

	/**
	* costruttore
	* @param {Context} Activity
	* @param {GestureDetector} rilevatore della sequenza di tocchi 
	*  
	*/
	public SmsGestureListener (Context context, GestureDetector gDetector){
		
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
	public SmsGestureListener(Context context) {
		this(context, null);
	}

	/**
	* ogni volta che avviene un evento di tocco sullo schermo dispatcha al GestureDetector
	* @param{MotionEvent} 
	*  
	*/
	@Override
	public boolean onTouch(View v, MotionEvent event) {

	
		return gDetector.onTouchEvent(event);
	}
	
	public GestureDetector getDetector(){
		return gDetector;
	}
	
	
	@Override
	public void onLongPress(MotionEvent e) {

	
	}
	/**
	 * imposta l'activity e legge i parametri dello swipe
	 * @param act
	 */
	public void setStartParam(Activity act){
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
		
		uti = new Utility (myContext);
		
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
				// Torno alla schermata principale
				Intent i = new Intent(myContext,MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// cont is never assigned here, so the extra is always null.
				i.putExtra("contatto", cont);
				myContext.startActivity(i);
			}
				
		}
		
		// The base method returns false, so a handled swipe is still reported as not consumed.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

}
