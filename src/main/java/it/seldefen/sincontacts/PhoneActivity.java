package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Opens the main screen, then dials the phone number of the contact passed in the Intent.
 */
public class PhoneActivity extends Activity {
		
	Contatto cont;

    TelephonyManager telephonyManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_main);

	   // a fine chiamata il listener riporta sull'applicazione
	   telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	   telephonyManager.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);

	   myCall();
	}	
	
	private void myCall() 
	{
		// MainActivity is started before the call so it is on screen when the call screen closes.
		Intent i = new Intent(this,MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

		try {

			Intent intent = getIntent();

			// recupera un oggetto serializzabile (e quindi inviabile come Intent) contenente tutti i
			// dati dell'utente cliccato (quindi il singolo contatto definito nella classe dedicata).
			cont = (Contatto) intent.getSerializableExtra("contatto");
			
			// ACTION_CALL dials at once instead of opening the dialer, so the CALL_PHONE
			// permission is needed; without it startActivity throws SecurityException, which this
			// catch does not handle.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
	        callIntent.setData(Uri.parse("tel:"+cont.getTel()));
	        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(callIntent);
	            
		} catch (ActivityNotFoundException actExc) {
	      Log.e("PhoneActivity", "Chiamata fallita", actExc);
	   }
	    
    }

	/**
	 * Registered in onCreate: when the call that went off hook ends, the app is opened again.
	 */
	private class PhoneCallListener extends PhoneStateListener {

	        private boolean isPhoneCalling = false;

	        @Override
	        public void onCallStateChanged(int state, String incomingNumber) {

	            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
	                // la chiamata è in corso
	                isPhoneCalling = true;
	            }

	            // IDLE also arrives when listening starts, so the flag ensures the app is reopened
	            // only after a call that actually went off hook.
	            if (TelephonyManager.CALL_STATE_IDLE == state) {
	                // quando la chiamata finisce torna sull'applicazione
	                if (isPhoneCalling) {
	                    // ferma il telephony manager listener
	                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
	                    // in chiusura lancia la launch activity
	                    Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
	                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    startActivity(i);
	                    
	                    isPhoneCalling = false;
	                }

	            }
	        }
	    }
}
