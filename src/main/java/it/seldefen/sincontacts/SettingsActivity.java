/*
 * Shows and edits connection settings kept as name/value rows in the datiConn table. onCreate
 * loads the ute, pwd, url and deviceMsg rows into text fields, and the save button asks for
 * confirmation before writing the first three back and returning to MainActivity. The deviceMsg
 * value sets the colour of the read-only device ID and licence fields. Touches that no view
 * consumes go to a SettingsGestureListener, whose left-to-right fling also leads back to
 * MainActivity.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class SettingsActivity extends SherlockActivity {

	/**
	 * Gets the activity's unconsumed touches through onTouchEvent. It is built with the
	 * application context and then given this activity through setStartParam.
	 */
	SettingsGestureListener gestureListener;

	Activity myActivity;
	Context myContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		myActivity = this;
		myContext = getApplicationContext();

		//Aggiornamento situazione dati connessione
		DbConn dbconn = new DbConn(this);

		SQLiteDatabase db = dbconn.getReadableDatabase();

		//Reset della tabella datiConn
		dbconn.resetTable_datiConn(db);

		//INIZIO LETTURA DATI
	 	Cursor cursor = db.rawQuery("SELECT nome, val FROM datiConn WHERE nome IN (?,?,?,?) ",
				new String[] {"ute", "pwd", "url", "deviceMsg"} );

	 	// Starts red and turns green only when a deviceMsg row holding OK is read. If that row is
	 	// missing or holds any other value, both read-only fields below stay red.
	 	int myColor = Color.RED;
		// Rows can come back in any order, so each name is matched on its own. A key with no row
		// leaves its field as the layout set it.
		while (cursor.moveToNext()) {
			String nome = cursor.getString(0);
			String val  = cursor.getString(1);
			if (nome.equals("ute")) {
				EditText edtText = (EditText) findViewById(R.id.activity_settings_inputText_utente);
				edtText.setText(val);
			}
			if (nome.equals("pwd")) {
				EditText edtText = (EditText) findViewById(R.id.activity_settings_inputText_pwd);
				edtText.setText(val);
			}
			if (nome.equals("url")) {
				EditText edtText = (EditText) findViewById(R.id.activity_settings_inputText_url);
				edtText.setText(val);
			}
			if (nome.equals("deviceMsg")) {
				EditText edtText = (EditText) findViewById(R.id.activity_settings_inputText_licenza);
				edtText.setText(val);
				if (val.equals("OK"))  myColor=Color.GREEN;
			}
		}
		cursor.close();
		db.close();
		//FINE LETTURA DATI

		//DEVICE ID
		EditText edtText = (EditText) findViewById(R.id.activity_settings_inputText_IDdevice);
		// The device ID comes from Utility, not from datiConn, and storeSettingsData never writes
		// it.
		edtText.setText(Utility.getDeviceID() );
		edtText.setEnabled(false);
		//Verde se licenza corretta altrimenti rosso
		edtText.setTextColor( myColor );
		//Grassetto
		edtText.setTypeface(null, Typeface.BOLD);

		// The licence field shows deviceMsg. It is disabled here and storeSettingsData does not
		// save it.
		EditText edtText_Ute = (EditText) findViewById(R.id.activity_settings_inputText_licenza);
		edtText_Ute.setEnabled(false);
		//Verde se licenza corretta altrimenti rosso
		edtText_Ute.setTextColor( myColor );
		//Grassetto
	    edtText_Ute.setTypeface(null, Typeface.BOLD);

		setupActionBar();


		// setStartParam must follow the constructor. It replaces the application context with this
		// activity, which the listener's startActivity needs because its intent has no
		// FLAG_ACTIVITY_NEW_TASK. It also loads the swipe thresholds.
		gestureListener = new SettingsGestureListener(myContext);
		gestureListener.setStartParam(myActivity);
		//Ora per far funzionare il listener viene fatto override del metodo ontouch dell'activity

	}

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// NavUtils finds the target through the parent activity declared for this activity in
			// the manifest.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Activity.onTouchEvent only receives touches that no view handled. The focused view
		// passed in may be null, and onTouch ignores it. If the detector does not report the event
		// as handled, default processing runs.
		return gestureListener.onTouch(getCurrentFocus(), me) ? true : super.onTouchEvent(me);

		}


	/**
	 * Public, with a single View parameter, which is the form an android:onClick layout attribute
	 * calls. Alert.confirm gets storeSettingsData as the Runnable next to the SI label and null
	 * next to NO.
	 */
	public void SettingsActivity_AlertDialog_Store( View view ) {
		Alert.confirm(SettingsActivity.this, getString(R.string.title_activity_settings), getString(R.string.label_settings_confermi_salva),
		getString(R.string.label_SI), getString(R.string.label_NO),
		new Runnable() {
			    public void run() {
			    	storeSettingsData();
			    }
	       },
	    null
        );

	}

	/**
	 * Uses UPDATE only, so a key with no existing datiConn row is not saved. Afterwards,
	 * FLAG_ACTIVITY_CLEAR_TOP brings back a MainActivity already in the task and closes the
	 * activities above it, this one included.
	 */
	private void storeSettingsData(){

	  DbConn dbconn = new DbConn(this);
		SQLiteDatabase db = dbconn.getReadableDatabase();
		//Utente
		EditText edtText = (EditText) findViewById(R.id.activity_settings_inputText_utente);
		String valore = edtText.getText().toString();
		db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",  new String[] { valore, "ute" } );
		//Password
		EditText edtText_pwd = (EditText) findViewById(R.id.activity_settings_inputText_pwd);
		valore = edtText_pwd.getText().toString();
		db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",  new String[] { valore, "pwd" } );
		//Url server
		EditText edtText_url = (EditText) findViewById(R.id.activity_settings_inputText_url);
		valore = edtText_url.getText().toString();
		db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",  new String[] { valore, "url" } );
		db.close();

		Intent i =new Intent(SettingsActivity.this, MainActivity.class) ;
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
