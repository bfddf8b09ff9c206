/*
 * Recognizes horizontal flings over rows of a ListView of Contatto items and acts on the row where
 * the fling began. Right to left opens SmsActivity; left to right asks for confirmation and then
 * opens PhoneActivity, each with the contact as the "contatto" extra. Both first load the full
 * record through leggiContatto and show a toast instead when it has no phone number. setListView
 * must be called before any fling, since it supplies the list, the Activity used for dialogs and
 * the thresholds.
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

public class ContattoGestureListener extends GestureDetector.SimpleOnGestureListener implements
		View.OnTouchListener {

	/**
	 * These are defaults in pixels and pixels per second, used until setListView loads the
	 * configured values.
	 */
	int SWIPE_MIN_DISTANCE = 120;
	int SWIPE_MAX_OFF_PATH = 250;
	int SWIPE_THRESHOLD_VELOCITY = 200;
	Context myContext;
	Activity myActivity;
	Utility uti;

	Contatto cont;

	GestureDetector gDetector;
	ListView listV;

	public ContattoGestureListener() {
		super();
	}

	public ContattoGestureListener(Context context) {
		this(context, null);
	}

	public ContattoGestureListener(Context context, GestureDetector gd) {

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

	public void setListView(ListView lv, Activity a) {
		listV = lv;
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

		// The position comes from the start point e1, so the row acted on is the one touched
		// first, wherever the finger ends.
		int position = listV.pointToPosition(Math.round(e1.getX()),
				Math.round(e1.getY()));

		// fling started outside any list item
		if (position == ListView.INVALID_POSITION)
			return false;

		// A mostly vertical fling is rejected if it also drifted far sideways or moved too slowly.
		// Otherwise its branches do nothing and it falls through to the base result.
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

			// Example with the defaults: start x 300, end x 100, velocityX -800 and little
			// vertical drift pass every check and land here.
			cont = (Contatto) listV.getItemAtPosition(position);

			// Test condizioni
			cont.leggiContatto(myActivity);

			String msg = "";
			if (cont.getTel().equals("")) {
				msg = myContext.getString(R.string.label_sms_manca) + "\n"
						+ "[" + cont.getRag() + "]";
				Toast.makeText(myContext, msg, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(myContext, SmsActivity.class);
				intent.putExtra("contatto", cont);
				myContext.startActivity(intent);
			}

		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
			cont = (Contatto) listV.getItemAtPosition(position);

			cont.leggiContatto(myActivity);
			String msg = "";

			if (cont.getTel().equals("")) {
				msg = myContext.getString(R.string.label_sms_manca) + "\n"
						+ "[" + cont.getRag() + "]";
				Toast.makeText(myContext, msg, Toast.LENGTH_LONG).show();
			} else {
				// Opening PhoneActivity waits for the Yes button in the dialog.
				contattoGestureListener_AlertDialog_Call();
			}

		}

		return super.onFling(e1, e2, velocityX, velocityY);
	}

	public void contattoGestureListener_AlertDialog_Call() {
		String titolo = myContext.getString(R.string.label_main_ask_telefonata);
		String messaggio = cont.getRag() + "\n"
				+ myContext.getString(R.string.label_main_ask_confermi);
		String SI = myContext.getString(R.string.label_SI);
		String NO = myContext.getString(R.string.label_NO);

		// Reads the cont field when Yes is pressed, so PhoneActivity gets whichever contact the
		// last fling stored.
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				contattoGestureListener_iniziaTelefonata();
			}
		};
		// There is no Runnable for No, so that button only closes the dialog.
		final Runnable u =  null;
				
		Alert.confirm(myActivity, titolo, messaggio, SI, NO, r, u);
	}

	public void contattoGestureListener_iniziaTelefonata() {
		Intent intent = new Intent(myContext, PhoneActivity.class);
		intent.putExtra("contatto", cont);
		myContext.startActivity(intent);
	}

}
