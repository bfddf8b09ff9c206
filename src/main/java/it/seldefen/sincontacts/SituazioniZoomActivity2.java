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
*	SituazioniZoomActivity2.java
*	
*	Activity per la visualizzazione della lista delle risposte 
*   per qualificare la situazione di un contatto
*  del secondo livello
*/
public class SituazioniZoomActivity2  extends SherlockActivity {

	
	Contatto cont_click; 
	Modulo modulo_click;
	Risp_mod risp_mod;
	Activity myActivity;
	List<Risp_mod> listRisposte = new LinkedList<Risp_mod>(); // Lista che verrà utilizzata per far vedere le risposte al modulo 
	Utility uti;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_situazioni_zoom2);
		myActivity=this;
	    // Prendo il parametro passato dall'Intent
		cont_click = (Contatto) getIntent().getSerializableExtra("contatto");
		risp_mod = (Risp_mod) getIntent().getSerializableExtra("risp_mod");
		uti = new Utility (this);
		cont_click = uti.getContattoCorrente(cont_click);
		// Only the contact and answer are read here; modulo_click stays null on this level.
		risp_mod = uti.getRisp_modCorrente(risp_mod);
		
		
		// Registro la risposta corrente nella tabella curRisp_mod
		DbConn dbConnection = new DbConn(this);
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		DbTabelle tab = new DbTabelle(null);
		// Creo la Tabella appoggio con l'ultima operazione                            
	    tab.createTable_curRisp_mod(db,true); 
	    String insertSql = "INSERT INTO curRisp_mod ( currentId, level ) " +
	    				   "VALUES (?,?)";
	    // The row id keeps the chosen first-level answer, which is read again in caricaLista
	    // before clicks replace risp_mod.
	    String[] insertVal = {""+risp_mod.getRowId(), "2" } ;
	    db.execSQL(insertSql, insertVal);
	    db.close();
		
		this.setTitle(cont_click.getRag());
		
		AdapterView.OnItemClickListener clickListListener = new AdapterView.OnItemClickListener() {
			//Gestore dell'item on click sulla listView			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
				// Only HTML answers react here; no third zoom level exists, so an answer flagged
				// for zoom does nothing.
				risp_mod = (Risp_mod) parent.getItemAtPosition(position);
					
				if (risp_mod.getTrisp().equals("HTML")) {
					Log.d("CHIAMATO","SONO HTML ZOOM 2");
					uti.setCurrentListViewPosition("listViewPosizionZoom2", position);
					uti.setId_risp_mod_running(risp_mod.getRowId());
					Intent i = new Intent(myActivity,SituazioniHtml_Z2Activity.class);
					i.putExtra("contatto", cont_click);
					i.putExtra("risp_mod", risp_mod);
					i.putExtra("risp_mod_rowId", risp_mod.getRowId()); 
					i.putExtra("ParentClassName", "SituazioniZoomActivity2");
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
		int position = uti.getCurrentListViewPosition("listViewPosizionZoom2");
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
		
		listRisposte = new LinkedList<Risp_mod>();
	 	Log.d("#012 SituazioniZoomActivity.caricaLista", "SituazioniZoomActivity.caricaLista" );
		DbConn dbConnection = new DbConn(this);
        SQLiteDatabase db = dbConnection.getReadableDatabase();		
		String select = "SELECT rowid, rispCod, rispTsog, rispMod, rispZoom, rispSort, rispTrisp, rispDec, rispUtime, rispUask, rispDati, rispEti, rispFam, rispHoZoom, rispFamZoom, rispModZoom " + 
			    		 "FROM risp_mod " + 
			    		 "WHERE rispCod = ? AND rispTsog = ? AND rispModZoom = ? AND rispHoZoom = ? " + 
			    		 "ORDER BY rispSort ";
		// First query: answers whose zoom module and zoom flag match the chosen answer.
		String[] params = {Contatto.valorizzaCodBase(cont_click.getCod()),
									 cont_click.getTipo(),
									 risp_mod.getModZoom(),
									 risp_mod.getHoZoom() };
        Cursor cursor=db.rawQuery(select,params);
        // Estraggo la lista risposte per fare l'adapter
        while ( cursor.moveToNext() ) {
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
        // Vado a caricare anche la lista con l'altro fammodzoom
         cursor.close();
         // Second query: answers of the zoom module in the zoom family; the results are appended
         // after the first ones, so each group keeps its own rispSort order and a row matching
         // both queries shows twice.
         select = "SELECT rowid, rispCod, rispTsog, rispMod, rispZoom, rispSort, rispTrisp, rispDec, rispUtime, rispUask, rispDati, rispEti, rispFam, rispHoZoom, rispFamZoom, rispModZoom " + 
	    		 "FROM risp_mod " + 
	    		 "WHERE rispCod = ? AND rispTsog = ? AND rispMod = ? AND rispFam = ? " + 
	    		 "ORDER BY rispSort ";
         // A new array is needed because the values change; the first query has already run.
         params = new String[]{Contatto.valorizzaCodBase(cont_click.getCod()),
				 cont_click.getTipo(),
				 risp_mod.getModZoom(),
				 risp_mod.getFamZoom() };

         cursor=db.rawQuery(select,params);
         // Estraggo la lista risposte per fare l'adapter
         while ( cursor.moveToNext() ) {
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
         // The database is closed only after both cursors are closed.
         db.close();
        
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
