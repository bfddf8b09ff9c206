package it.seldefen.sincontacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Same layout and loading as SituazioniHtmlActivity, with no WebViewClient, so link taps may go to
 * another app.
 */
public class SituazioniHtml_Z2Activity extends SherlockActivity {
	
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
		// Starts from null, so everything comes from the stored current contact.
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
        browser.getSettings().setJavaScriptEnabled(true);
        
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //Setting per visualizzare le lettere accentate caratteri internazionali etc
        browser.getSettings().setDefaultTextEncodingName("utf-8");
        // The data is HTML text decoded as UTF-8, with no base URL for relative resources.
        browser.loadDataWithBaseURL(null, risp_mod.getDati(), "text/html", "UTF-8", null);
		
	     
	}

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
