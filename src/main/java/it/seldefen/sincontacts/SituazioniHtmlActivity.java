package it.seldefen.sincontacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the HTML of the response whose row id was stored as running when the list item was tapped.
 */
public class SituazioniHtmlActivity extends SherlockActivity {
	
	Activity myActivity;
	
	//SEZIONE VARIABILI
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
		// The field is still null here, so the contact comes only from the stored current contact.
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
        // Scripts in the stored response will run.
        browser.getSettings().setJavaScriptEnabled(true);
        
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //Setting per visualizzare le lettere accentate caratteri internazionali etc
        browser.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL with inline data means the page has no origin to resolve relative links
        // against.
        browser.loadDataWithBaseURL(null, risp_mod.getDati(), "text/html", "UTF-8", null);
		
	     
	}

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
