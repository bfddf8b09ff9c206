package it.seldefen.sincontacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Same as the HTML screen, except that link taps load inside this WebView.
 */
public class SituazioniHtml_Z1Activity extends SherlockActivity {
	
	Activity myActivity;

    //GESTIONE CONTATTO
    Contatto cont_click;
    //MODULO
    Modulo modulo_click;
    //RISPOSTA RELATIVA AL MODULO
    Risp_mod risp_mod;
    //Utility
    Utility uti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_situazioni_html);

		myActivity = this; 
		
		//CARICAMENTO CONTATTO CORRENTE
		uti = new Utility(this);
		// Relies on the current contact written by the module list.
		cont_click =  uti.getContattoCorrente(cont_click);
		setTitle(cont_click.getRag() );
		setupActionBar();

		//Ora leggo la risposta
		
		//CARICAMENTO POSIZIONE ID RISP_MOD DA APRIRE
		int id_risp_mod_running = uti.getId_risp_mod_running();
		//CARICAMENTO RISPOSTA
		risp_mod = new Risp_mod(id_risp_mod_running);
		//Lettura del record tabella Risp_mod
		risp_mod.leggi(myActivity);
		//Visualizzazione dei dati html della risposta
        WebView browser = (WebView) findViewById(R.id.webWiewID);
        
        browser.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is on, so scripts in the stored HTML run.
        browser.getSettings().setJavaScriptEnabled(true);
        
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // With its own WebViewClient the WebView opens followed links itself instead of handing
        // them to another app.
        browser.setWebViewClient(new WebViewClient());
        
        //Setting per visualizzare le lettere accentate caratteri internazionali etc
        browser.getSettings().setDefaultTextEncodingName("utf-8");
        browser.loadDataWithBaseURL(null, risp_mod.getDati(), "text/html", "UTF-8", null);
		
	     
	}

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
