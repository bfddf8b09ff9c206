/*
 * Lets the user write an email to a contact passed in the intent extra "contatto", with the
 * address and a greeting prefilled, and hands it to an external mail app through a mailto URI.
 * Horizontal swipes go to EmailGestureListener, which loads its thresholds through setStartParam.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class EmailActivity extends SherlockActivity {

	Context myContext;
	Activity myActivity;
	EmailGestureListener gestureListener;

	Contatto cont;
	EditText edtText;
	EditText focusing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);

		myActivity = this;
		myContext = getApplicationContext();

		// Mail
		cont = (Contatto) this.getIntent().getSerializableExtra("contatto");
		edtText = (EditText) findViewById(R.id.activity_email_editText_Address);
		edtText.setText(cont.getMail());

		
		edtText = (EditText) findViewById(R.id.activity_email_editText_message);
		edtText.setText("Buongiorno " + cont.getPersona());
		
		setupActionBar();
		
		// eventi click
		gestureListener = new EmailGestureListener(myContext);
		// Loads the swipe thresholds and makes the activity the context that the listener starts
		// MainActivity from.
		gestureListener.setStartParam(myActivity);
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		// ---change focus on Subject ---
		focusing = (EditText) findViewById(R.id.activity_email_editText_subject);
		// Subject gets focus both here and in onResume, so it is focused again when the screen
		// comes back to the front.
		focusing.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// ---change focus on Subject ---
		focusing = (EditText) findViewById(R.id.activity_email_editText_subject);
		focusing.requestFocus();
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

	/**
	 * Reads all three fields at click time, so the user's edits to the prefilled text are
	 * included.
	 */
	public void sendMail(View view) {
		edtText = (EditText) findViewById(R.id.activity_email_editText_Address);
		String address = edtText.getText().toString();

		edtText = (EditText) findViewById(R.id.activity_email_editText_subject);
		String subject = edtText.getText().toString();

		edtText = (EditText) findViewById(R.id.activity_email_editText_message);
		String message = edtText.getText().toString();

		try {
			
			// EmailActivity esce e attiva il MainActivity
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
			// Subject and body are percent-encoded, so "Hi there" becomes "Hi%20there"; the
			// address is inserted as typed.
			String uriText = "mailto:" + address + "?subject="
					+ Uri.encode(subject) + "&body=" + Uri.encode(message);
			Uri uri = Uri.parse(uriText);

			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setType("message/rfc822");
			sendIntent.setData(uri);
			startActivity(Intent.createChooser(sendIntent, "Send email"));

			// Shown as soon as the chooser starts; whether the mail app actually sends the message
			// is not observed.
			Toast.makeText(getApplicationContext(), "Email Sent!",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Email failed, please try again later!", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}
	
	/*******************************************
	* Set up della ActionBar
	*******************************************/
	private void setupActionBar() {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
