package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Opens the main screen, then starts a map route from the device position to the address of the
 * contact in the Intent.
 */
public class NavigatoreActivity extends Activity {
		
	Contatto cont;
	
	EditText edtText;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   
	   setContentView(R.layout.activity_main);
	   
	   Intent intent = getIntent();

	   // recupera un oggetto serializzabile (e quindi inviabile come Intent) contenente tutti i
	   // dati dell'utente cliccato (quindi il singolo contatto definito nella classe dedicata).
	   cont = (Contatto) intent.getSerializableExtra("contatto");
	      
       // lancia la mappa Google per la navigazione
	   chiamaNavigatore();
	       
	}	
	
	
	public void chiamaNavigatore() {
	
		// CLEAR_TOP starts MainActivity first, so returning from the map lands there rather than
		// on this empty screen.
		Intent i = new Intent(this,MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		   
		GpsTracker gps = new GpsTracker(NavigatoreActivity.this);
           
		// Controllo se il GPS è abilitato
		double latitude;
		double longitude;
		
		if (gps.canGetLocation()) {
			   
		    latitude = gps.getLatitude();
		    longitude = gps.getLongitude();
		    
		} else {
		    	
            // non può recuperare la posizione e mostra l'alert box
		    gps.showSettingsAlert();
           
		    // The position is still read after showing the settings alert; it may be 0 if no
		    // location is available.
		    latitude = gps.getLatitude();
		    longitude = gps.getLongitude();
		   
		}
           
		// qualora la posizione dovesse essere non rilevabile viene sostituita con quella di default
		if (latitude == 0) {
	         
		    latitude = 45.454591771828746;
		    longitude = 9.204483032226562;
		    
		    Utility uti = new Utility(NavigatoreActivity.this);
		    
		    if (uti.isToastLog())
		    	Toast.makeText(getApplicationContext(), "My position forced", Toast.LENGTH_LONG).show();

		}
		
		// costruisce la stringa con la posizione
		String myPosition = latitude + "N," + longitude + "E";
		
		// costruisce la stringa di destinazione
		String txtDest = cont.getInd() + " " + cont.getCit()
				       + " " + cont.getPro() + " " + cont.getNaz();
		
		// Lancia mappa navigatore
		try {
		// The destination is URL encoded, so that characters such as & or # stay in the address.
		String uriPercorso = "http://maps.google.com/maps?saddr="+myPosition+"&daddr="+Uri.encode(txtDest);
		Intent intentMappa = new Intent(Intent.ACTION_VIEW, Uri.parse(uriPercorso));
		startActivity(intentMappa);
			} 
		    catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Navigator faild!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		    }
	
		} //fine chiamaNavigatore 
	
	}
