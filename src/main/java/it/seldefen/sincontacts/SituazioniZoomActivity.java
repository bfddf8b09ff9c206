package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.LinkedList;
import java.util.List;

/**
*	SituazioniZoomActivity.java
*	
*	Activity per la visualizzazione della lista delle risposte 
*   di un modulo per qualificare la situazione di un contatto
*  
*/
public class SituazioniZoomActivity  extends SherlockActivity {

	
	Contatto cont_click; 
	Modulo modulo_click;
	Risp_mod risp_mod;
	Activity myActivity;
	List<Risp_mod> listRisposte = new LinkedList<Risp_mod>(); // Lista che verrà utilizzata per far vedere le risposte al modulo 
	Utility uti;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_situazioni_zoom);
		myActivity=this;
	    // Prendo il parametro passato dall'Intent
		cont_click = (Contatto) getIntent().getSerializableExtra("contatto");
		modulo_click = (Modulo) getIntent().getSerializableExtra("modulo");
		risp_mod = (Risp_mod) getIntent().getSerializableExtra("risp_mod");
		uti = new Utility (this);
		cont_click = uti.getContattoCorrente(cont_click);
		modulo_click = uti.getModuloCorrente(modulo_click);
		// Registro il modulo corrente nella tabella curModulo
		DbConn dbConnection = new DbConn(this);
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		// The table is recreated before the insert, so curModulo only ever holds the id of the
		// module shown last.
		DbTabelle tab = new DbTabelle(null);
		// Creo la Tabella appoggio con l'ultima operazione                            
	    tab.createTable_curModulo(db, true);
	    String insertSql = "INSERT INTO curModulo ( currentId ) VALUES (?)";
	    String[] insertVal = {""+modulo_click.getRowId()} ;
	    // The id is bound as a string parameter, so SQLite stores it with the column's affinity
	    // and no quoting is needed.
	    db.execSQL(insertSql, insertVal);
	    db.close();
		
		this.setTitle(cont_click.getRag());
		
		AdapterView.OnItemClickListener clickListListener = new AdapterView.OnItemClickListener() {
			//Gestore dell'item on click sulla listView			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
				// The clicked answer overwrites the field, so after a click risp_mod no longer
				// holds the answer received through the Intent.
				risp_mod = (Risp_mod) parent.getItemAtPosition(position);
				
				// Risposta con zoom: apro il secondo livello
				if (risp_mod.getHoZoom().equals("S")) {
					// The position is saved before leaving, so it can be restored through
					// setSelection when this list is created again.
					uti.setCurrentListViewPosition("listViewPosizionZoom1", position);
					Intent i = new Intent(myActivity,SituazioniZoomActivity2.class);
					i.putExtra("contatto", cont_click);
					i.putExtra("risp_mod", risp_mod);
					startActivity(i);
				}
				if (risp_mod.getTrisp().equals("HTML")) {
					uti.setCurrentListViewPosition("listViewPosizionZoom1", position);
					// The HTML screen gets the row id both through Utility and as an extra,
					// together with the name of the class to return to.
					uti.setId_risp_mod_running(risp_mod.getRowId());
					Intent i = new Intent(myActivity,SituazioniHtml_Z1Activity.class);
					i.putExtra("contatto", cont_click);
					i.putExtra("risp_mod", risp_mod);
					i.putExtra("risp_mod_rowId", risp_mod.getRowId()); 
					i.putExtra("ParentClassName", "SituazioniZoomActivity");
					startActivity(i);
				}
	
			}	
			
		};
		
		// Carico la listView
		caricaLista();
		setupActionBar();
		
		ListView lv = (ListView)findViewById(R.id.listViewModuliZoom);
		//OnItemClick listener
		lv.setOnItemClickListener(clickListListener);
		
		// Gestione dello swipe sulla lista
		SituazioniZoomGestureListener gestureListener =new SituazioniZoomGestureListener(this);
		gestureListener.setListView(lv,this);
		lv.setOnTouchListener(gestureListener);
		
		// Posiziono sulla giusta voce della lista
		int position = uti.getCurrentListViewPosition("listViewPosizionZoom1");
		// Without a saved position this becomes whatever default Utility returns, normally the
		// first row.
		lv.setSelection(position);
		
	}

	@Override
	public void finish(){
		uti = new Utility (this);
		int level = uti.getCurrentZoomLevel();
        --level;
        uti.setCurrentZoomLevel(level);
		super.finish();
		}
	
	/**
	 * caricaLista 
	 * Metodo per la lettura della tabella Risp_mod
	 * e caricamento in listRisposte
	 *  
	 */
	public void caricaLista() {
		
		// A new list is built on every load, so rows from an earlier call never build up.
		listRisposte = new LinkedList<Risp_mod>();
	 	Log.d("#012 SituazioniZoomActivity.caricaLista", "SituazioniZoomActivity.caricaLista" );
		DbConn dbConnection = new DbConn(this);
        SQLiteDatabase db = dbConnection.getReadableDatabase();		
		String select = "SELECT rowid, rispCod, rispTsog, rispMod, rispZoom, rispSort, rispTrisp, rispDec, rispUtime, rispUask, rispDati, rispEti, rispFam, rispHoZoom, rispFamZoom, rispModZoom " + 
			    		 "FROM risp_mod " + 
			    		 "WHERE rispCod = ? AND rispTsog = ? AND rispMod = ? AND rispFam = ? " + 
			    		 "ORDER BY rispSort ";
		// All four filters must match, so a module with a different family gives an empty list and
		// not an error.
		String[] params = {Contatto.valorizzaCodBase(cont_click.getCod()),
									 cont_click.getTipo(),
									 modulo_click.getMod(),
									 modulo_click.getFam() };
        Cursor cursor=db.rawQuery(select,params);
        // Estraggo la lista risposte per fare l'adapter
        while ( cursor.moveToNext() ) {
        	 // The constructor arguments follow the order of the SELECT columns; adding or moving
        	 // a column means changing both places in step.
        	 listRisposte.add( new Risp_mod(cursor.getInt(0),
        			 							 cursor.getString(1),
        			 							 cursor.getString(2),
        			 							 cursor.getString(3),
        			 							 cursor.getString(4),
        			 							 cursor.getInt(5),
        			 							 cursor.getString(6),
        			 							 cursor.getInt(7),
        			 							 cursor.getLong(8),
        			 							 cursor.getLong(9),
        			 							 cursor.getString(10),
        			 							 cursor.getString(11),
        			 							 cursor.getString(12),
        			 							 cursor.getString(13),
        			 							 cursor.getString(14),
        			 							 cursor.getString(15) )
        	);
        } 
     // Chiudo e rilascio le risorse
        cursor.close();   
        db.close();
        
        // The adapter is replaced each time, so the click listener still applies to the new rows.
        appendZoomAdapter(listRisposte);
                    
	}
		
	  public void appendZoomAdapter (List<Risp_mod> risp){
        
		Risp_modAdapter ca = new Risp_modAdapter(this,R.layout.row_item,risp);
        
        ListView listView = (ListView)findViewById(R.id.listViewModuliZoom);
        listView.setAdapter(ca);
        return;        
	}
	
	/**
	* Set up the action bar.
	*/
	private void setupActionBar() {
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	getSupportMenuInflater().inflate(R.menu.settings, menu);
	return true;
}
	
@Override
public boolean onOptionsItemSelected(MenuItem item) {  //ANDROID SHERLOCK
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
	return super.onOptionsItemSelected(item);
}


}
