/*
 * Classifies flings on the module list the same way as the settings gesture listener. onTouch
 * passes list touches to a GestureDetector that calls back onFling. A fast, mostly horizontal
 * left-to-right fling stores the row where the fling began and starts MainActivity, so the list
 * can reopen at that row. setListView must run before any fling, because it supplies the list, the
 * activity context and the thresholds.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

public class SituazioniContattoGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	
	
	Context myContext;
	Activity myActivity;
	GestureDetector gDetector;
	ListView listV;
	//Parametri di default
	int SWIPE_MIN_DISTANCE    = 120;
	int SWIPE_MAX_OFF_PATH    = 250;
	int SWIPE_THRESHOLD_VELOCITY = 200;
	
	
	Contatto cont;
	
	Utility uti;
	
	public SituazioniContattoGestureListener(Context context, GestureDetector gDetector){ 
		
		// A null detector is replaced by one that reports back to this listener.
		if (gDetector == null) {
			gDetector = new GestureDetector(context, this);
		} 
		myContext = context;
		this.gDetector = gDetector;
	}
	public SituazioniContattoGestureListener(Context context){
		this(context, null);
	}
	

	public SituazioniContattoGestureListener() {
	}
	//Passa gli eventi touch al GestureDetector
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gDetector.onTouchEvent(event);
	}
	public GestureDetector getDetector(){
		return gDetector;
	}
	public void setListView(ListView lv, Activity act){
		//Prendo la vista per il recupero della posizione
		listV     = lv;
		myActivity = act;
		myContext  = act;
		uti = new Utility(myContext);
		//SI MODIFICANO DINAMICAMENTE TRAMITE I CAMPI 
		SWIPE_MIN_DISTANCE        = uti.getSwipeParameter("SWIPE_MIN_DISTANCE");
		SWIPE_MAX_OFF_PATH        = uti.getSwipeParameter("SWIPE_MAX_OFF_PATH");
		SWIPE_THRESHOLD_VELOCITY  = uti.getSwipeParameter("SWIPE_THRESHOLD_VELOCITY");
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result    = false;
		int currentPOSITION = -1;
		// Taken from e1, the touch-down point. pointToPosition gives ListView.INVALID_POSITION
		// (-1) when the fling began outside any row, and that value is stored unchanged.
		currentPOSITION = listV.pointToPosition(Math.round(e1.getX()), Math.round(e1.getY()));
        uti = new Utility(myContext);
		  // Example with the defaults: a fling from (50,200) to (45,600) moves 400 vertically
		  // (over 250) and 5 horizontally (within 250). It takes the vertical branch, which does
		  // nothing.
		  if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
        	  if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) { 
        		  return result;
		       } else {
					   //***Swipe Top-Bot Bot-Top***
					   if (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
						   return result;
					   } else {
						   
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
				   // A velocity exactly at the threshold passes, and distance must be strictly
				   // greater than 120 by default.
				   if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					 //RtoL
						if (uti.isToastLog() == true) Toast.makeText(myContext, "swipe RightToLeft ", Toast.LENGTH_SHORT).show();
						
				   } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE){
							//LtoR
							if (uti.isToastLog() == true) Toast.makeText(myContext, "swipe LeftToRight ", Toast.LENGTH_SHORT).show();
									//Riposizionamento corretto
							uti.setCurrentListViewPosition("listViewModuli", currentPOSITION);
									// The intent has no NEW_TASK flag, so myContext must be the
									// activity given by setListView.
									Intent i = new Intent(myContext, MainActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								            i.putExtra("contatto", cont);
								            myContext.startActivity(i);
					   }
		   		}  
		     // SimpleOnGestureListener.onFling returns false, so no path reports the fling as
		     // consumed.
		     result = super.onFling(e1, e2, velocityX, velocityY);
		     return result;  
	}
	
	
	//GESTIONE LONG CLICK
	@Override
	public void onLongPress(MotionEvent e){}
}
