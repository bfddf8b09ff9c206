/*
 * Lists the modules for the current contact and opens the screen for the one tapped. onCreate
 * takes the contact from the contatto extra, completes it through Utility, inserts its code into
 * curContatto, and loads the modules whose actSog matches the contact's type. A zoom module opens
 * SituazioniZoomActivity. Any other module is looked up in Risp_mod and opens
 * SituazioniHtmlActivity only when its answer type is HTML. The list position is saved before
 * leaving and restored each time the adapter is set.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SituazioniContattoActivity extends SherlockActivity {
	
	Activity myActivity;
	Context myContext;
	
	List<Modulo> listModuli = new LinkedList<Modulo>();
	//GESTIONE CONTATTO
	Contatto cont;
	Utility uti;
	Risp_mod risp_mod;
	Modulo modulo;
	
	private static final Locale myLoc = Locale.getDefault();
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_situazioni_cliente);
		
		//Dati passati al Contatto con Intent
		cont = (Contatto) getIntent().getSerializableExtra("contatto");
		
		myActivity = this; 
		myContext = getApplicationContext();
		
		uti = new Utility(this); 
		//Riempimento cont dal current
		cont = uti.getContattoCorrente(cont);
		// The zoom level is reset to 0 each time this list is created.
		uti.setCurrentZoomLevel(0);
    	
    	SQLiteDatabase db = new DbConn(SituazioniContattoActivity.this).getReadableDatabase();
    	DbTabelle tab = new DbTabelle(myActivity);
		tab.createTable_curContatto(db, true);
		//Scrivere il codice del contatto corrente
		db.execSQL("INSERT INTO curContatto ( current ) VALUES (?)",  new String[] { cont.getCod() } );
		
		db.close();
    	
		//Title settato con il contatto corrente
		setTitle(cont.getRag() );
		
		AdapterView.OnItemClickListener clickListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            modulo = (Modulo) parent.getItemAtPosition(position);
            // A zoom module opens the zoom screen only; its HTML answers open from there.
            if (modulo.getZoom().equals("S")) {
                // Saved so that appendModuloAdapter selects this row when the list is built again.
                uti.setCurrentListViewPosition("listViewModuli", position);
                Intent i = new Intent(myActivity, SituazioniZoomActivity.class);
                i.putExtra("contatto", cont);
                i.putExtra("modulo", modulo);
                startActivity(i);
                return;
            }
            // Starts from id 0. cercaRispMod locates the answer from the contact's base code and
            // the module's keys, then leggi reads its record.
            risp_mod = new Risp_mod( 0 );
            risp_mod.cercaRispMod(myActivity, cont.getCodBase(), modulo.getSog(), modulo.getMod(), modulo.getFam(), modulo.getZoom() );
            risp_mod.leggi(myActivity);
            // An answer whose type is anything but HTML leaves the tap with no effect.
            if ( (risp_mod != null) && (risp_mod.getTrisp() != null) && (risp_mod.getTrisp().equals("HTML")) ) {
                uti.setCurrentListViewPosition("listViewModuli", position);
                // SituazioniHtmlActivity loads the answer from this stored id through
                // getId_risp_mod_running, not from the extras below.
                uti.setId_risp_mod_running( risp_mod.getRowId() );
                Intent i = new Intent(myActivity, SituazioniHtmlActivity.class);
                i.putExtra("risp_mod", risp_mod);
                i.putExtra("risp_mod_rowId", risp_mod.getRowId());
                i.putExtra("ParentClassName", "SituazioniContattoActivity");
                startActivity(i);
            }
        }
		};
		ListView lv = (ListView) findViewById(R.id.listViewModuli);
	    lv.setOnItemClickListener(clickListListener);
	    
	    // Built with the application context. setListView then gives it this activity and the
	    // list, which it needs to start MainActivity and to map a fling's start point to a row.
	    SituazioniContattoGestureListener gestureListener = new SituazioniContattoGestureListener (myContext);
	    gestureListener.setListView(lv, myActivity);
	    
		// When the detector reports an event as handled, the list's own touch handling is skipped
		// for that event.
		lv.setOnTouchListener(gestureListener);
			
		
		caricaLista();
	}
	
	
	
	/**
	 * Rebuilds the list and its adapter from scratch on each call. A contact type with no modules
	 * gives an empty list.
	 */
	public void caricaLista() {
		   //IMPOSTAZIONE LISTA
			listModuli = new LinkedList<Modulo>();
		    Log.d("#002 SituazioniClientiActivity.caricaLista", "SituazioniClientiActivity.caricaLista");
			
			SQLiteDatabase db = new DbConn(SituazioniContattoActivity.this).getReadableDatabase();
			
			Cursor cursor = db.rawQuery("SELECT rowid, actMod, actEti, actSog, actFam, actSort, actZoom FROM moduli WHERE actSog = ? ORDER BY actSort ",
					       new String[] {cont.getTipo()} );
			 
			while (cursor.moveToNext()) {
				// The SELECT column order must match the Modulo constructor's arguments: rowid,
				// mod, eti, sog, fam, sort, zoom.
				Modulo modulo = new Modulo( cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						                    cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6) );
			 	listModuli.add(modulo);
		 	};
		 	cursor.close();
		 	db.close();
			appendModuloAdapter(listModuli);
	} 
			
	/**
	 * Sets a new adapter on every call, then selects the row saved under listViewModuli. Both taps
	 * here and left-to-right flings store that row before leaving.
	 */
	public void appendModuloAdapter(List<Modulo> md) {
	    Log.d("#003 SituazioniClientiActivity.appendModuloAdapter", "SituazioniClientiActivity.appendModuloAdapter");
	    ModuloAdapter ca = new ModuloAdapter(SituazioniContattoActivity.this, R.layout.row_item_modulo, md);
	    ListView listView = (ListView) findViewById(R.id.listViewModuli);
	    listView.setAdapter(ca);
    	uti = new Utility(myActivity);
	    int position = uti.getCurrentListViewPosition("listViewModuli");
	    listView.setSelection(position);
	}
	
	
}
