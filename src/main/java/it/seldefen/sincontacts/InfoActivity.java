/*
 * Shows the synchronisation status stored in datiConn: subject and contact counts, the last update
 * status, the last update date and time, and the app release compared with the server's. Up
 * navigation, a Close button and a swipe, handled by InfoGestureListener, lead back to
 * MainActivity.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class InfoActivity extends SherlockActivity {

	Context myContext;
	Activity myActivity;
	InfoGestureListener gestureListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
		myActivity = this;
		myContext = getApplicationContext();
		
		// leggo il DB 
		String query;
		String[] args;
		String nome = "", val = "", srv_rel = "", mobile_rel = "";

		DbConn dbconn = new DbConn(this);
		SQLiteDatabase db = dbconn.getReadableDatabase();

		// ---controllo la tabella DatiConnessione---
		dbconn.resetTable_datiConn(db);

		// parametri di configurazione primari
		query = "SELECT nome, val FROM datiConn WHERE nome IN "
				+ "(?,?,?,?,?,?,?) ";
		// Seven names for the seven placeholders; a name without a row leaves its field unset or
		// its variable "".
		args = new String[] { "nr_soggetti", "nr_contatti",
								"data_aggiornamento", "time_aggiornamento",
								"last_status_aggiornamento", "srv_rel_app",
								"mobile_rel_app" };
		// Date and time are separate rows, kept until the loop ends because the row order is not
		// fixed.
		String dd1="";
		String hh1="";
		Cursor cursor = db.rawQuery(query, args);
		while (cursor.moveToNext()) {
			nome = cursor.getString(0);
			val = cursor.getString(1);
			if (nome.equals("nr_soggetti")) {
				EditText edtText = (EditText) findViewById(R.id.activity_info_inputText_soggetti);
				edtText.setText(val);
			}
			if (nome.equals("nr_contatti")) {
				EditText edtText = (EditText) findViewById(R.id.activity_info_inputText_contatti);
				edtText.setText(val);
			}
			if (nome.equals("last_status_aggiornamento")) {
				EditText edtText = (EditText) findViewById(R.id.activity_info_inputText_last_status);
				edtText.setText(val);
			}
			if (nome.equals("data_aggiornamento")) {
				dd1 = val;
			}
			if (nome.equals("time_aggiornamento")) {
				hh1 = val;
			}
			if (nome.equals("srv_rel_app")) {
				srv_rel = val;
			}
			if (nome.equals("mobile_rel_app")) {
				mobile_rel = val;
			}
		} // fine ciclo sui paramentri di configurazione
		cursor.close();
		db.close();

		EditText edtText = (EditText) findViewById(R.id.activity_info_inputText_datial);
		// With both values missing, this shows just " ".
		edtText.setText(dd1 + " " + hh1);

		String txt;
		// For example mobile "1.2" and server "1.3" show "1.2", the update label and "[1.3]"; two
		// missing values are both "" and count as equal.
		if ( mobile_rel.equals(srv_rel) )
			txt = mobile_rel;
		else
			txt = mobile_rel + " " + getString(R.string.label_info_update_to) + " [" + srv_rel + "]" ;
		
		edtText = (EditText) findViewById(R.id.activity_info_inputText_release);
		edtText.setText(txt);

		if ( mobile_rel.equals(srv_rel) ){
		}
		else {
		}
		
		setupActionBar();
		
		// eventi click
		gestureListener = new InfoGestureListener(myContext);
		// Loads the swipe thresholds configured through Utility for this screen's listener.
		gestureListener.setStartParam(myActivity);
	}
	
	/*******************************************
	* Set up della ActionBar
	*******************************************/
	private void setupActionBar() {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/*******************************************
	 * Settings Menu
	*******************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	/*******************************************
	* Gestisco il touch per lo swipe
	*******************************************/
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		// pass the events to the gesture detector
		// a return value of true means the detector is handling it
		// a return value of false means the detector didn't recognize the
		// gesture
		return gestureListener.onTouch(this.getCurrentFocus(), touchevent) ? true
				: super.onTouchEvent(touchevent);
	}

	/*******************************************
	 * Definisco le azioni in corrispondenza dei bottoni del menu
	*******************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes to the parent activity declared for this activity and finishes this one.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Button handler; CLEAR_TOP brings an existing MainActivity forward and removes the activities
	 * above it.
	 */
	public void InfoActivity_Close(View view) {

		// InfoActivity esce e ritorna al MainActivity
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

	}
}
