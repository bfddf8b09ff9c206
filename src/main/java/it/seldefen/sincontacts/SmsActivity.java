package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

/**
*	SmsActivity.java
*	è la Form per l'invio di un sms
*  
*/

public class SmsActivity extends SherlockActivity {
    
	Context myContext;
	Activity myActivity;
	Contatto cont;
	EditText edtText;
	EditText focusing;
	SmsGestureListener gestureListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		myActivity=this;
		myContext = getApplicationContext();
		cont = (Contatto) getIntent().getSerializableExtra("contatto");
		edtText = (EditText)findViewById(R.id.activity_sms_editText_phone_nr);
		edtText.setText(cont.getTel());
		// edtText is reused, so from here on it points to the message field.
		edtText = (EditText)findViewById(R.id.activity_sms_editText_testoMessaggio);
		edtText.setText("Buongiorno " + cont.getPersona());
		
	setupActionBar();
		 
	 // The listener is an SmsGestureListener built on the application context and then given
	 // this activity by setStartParam.
	 gestureListener =new SmsGestureListener(myContext);
	 gestureListener.setStartParam(myActivity);
		
	}
	@Override
	protected void onStart(){
		super.onStart();
		// Focus is requested again on every start and resume, so returning to the screen always
		// lands on the message text.
		focusing = (EditText)findViewById(R.id.activity_sms_editText_testoMessaggio);
		focusing.requestFocus();
	}
	@Override
	protected void onResume(){
		super.onResume();
		focusing = (EditText)findViewById(R.id.activity_sms_editText_testoMessaggio);
		focusing.requestFocus();
	}
	/* Passa l'evento di tocco al gesture listener per gestire lo swipe */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view uses reach this point; the gesture is tried first and
		// the base handling is the fallback.
		return (gestureListener.onTouch(getCurrentFocus(), event) || super.onTouchEvent(event));
	}
	
	public void sendMessage(View view) {
		edtText = (EditText)findViewById(R.id.activity_sms_editText_phone_nr);
        String phoneNo = edtText.getText().toString();
        edtText = (EditText)findViewById(R.id.activity_sms_editText_testoMessaggio);
        String sms = edtText.getText().toString();
        
        try {
            // Get the default instance of the SmsManager
            SmsManager smsManager = SmsManager.getDefault();
            //Send the SMS, in more parts when it is longer than one
            smsManager.sendMultipartTextMessage(phoneNo, null, smsManager.divideMessage(sms), null, null);
            Toast.makeText(getApplicationContext(), 
            		"SMS Sent!",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "SMS faild, please try again later!",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // MainActivity is opened whether or not sending failed.
        Intent i = new Intent(this,MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
    }
		
	
/**
* Set up the action bar.
*/
private void setupActionBar() {
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
}

}
