/*
 * Shows the contacts stored in the contatti table and filters them as the user types, once the
 * search has at least 3 characters. A long press selects a contact, and its context menu opens
 * detail, call, SMS, email, map or situazioni activities with the contact as the "contatto" extra.
 * txtSearch and searchLength are static, so a search outlives a re-created activity; putting the
 * text back in the field fires the TextWatcher again. The long-click listener must set cont_click
 * before the context menu is built and used. Every time the adapter is rebuilt, the list scroll
 * position saved through Utility is restored. The options menu opens settings or info, or starts a
 * DownloadData task after storing mode "N" or "S".
 */
package it.seldefen.sincontacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends SherlockActivity {

	/**
	 * Full list loaded by refreshLista, which replaces it with a new list on each reload.
	 */
	List<Contatto> listContatti = new LinkedList<Contatto>();
	/**
	 * List currently shown; with a search shorter than 3 characters it is the same object as
	 * listContatti.
	 */
	List<Contatto> listMostra;

	/**
	 * Static, so the search state is shared by all instances and survives the activity being
	 * destroyed and recreated.
	 */
	static int searchLength = 0;
	static String txtSearch = "";
	private static final Locale myLoc = Locale.getDefault();

	Contatto cont_click;
	Parcelable stateListContatti;
	Utility uti;

	/**
	 * -1 means not yet counted; contaModuliAttivi fills these in and then skips the database on
	 * later calls.
	 */
	public int nrModuliCliente = -1;
	public int nrModuliFornitore = -1;
	public int nrModuliGenerico = -1;

	/**
	 * Lets the anonymous listener classes pass the activity, where a bare `this` would mean the
	 * inner class.
	 */
	private MainActivity myMainAct = this;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main); 	

		EditText etSearch = (EditText)findViewById(R.id.inputText_ricerca);

		etSearch.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

			public void onTextChanged(CharSequence s, int start,int before, int count) {

				// Normalizes input: "  ROSSI " becomes "rossi" with length 5, so filtering
				// applies; "ro" has length 2 and shows the whole list.
				txtSearch = s.toString().trim().toLowerCase(myLoc);
				
				searchLength = txtSearch.length();
				
				if ( searchLength < 3) 
				{
					listMostra = listContatti;
				}
				else
				{

					uti = new Utility(myMainAct);
					// Resets every saved list position to 0, so appendContattoAdapter restores the
					// filtered list to its top.
					uti.setCurrentListViewPosition("listViewContatti", 0);
					uti.setCurrentListViewPosition("listViewModuli", 0);
					uti.setCurrentListViewPosition("listViewPosizionZoom1", 0);
					uti.setCurrentListViewPosition("listViewPosizionZoom2", 0);

					listMostra = new LinkedList<Contatto>();		

					// Linear scan keeps the database order (rag, cit, persona) in the filtered
					// result.
					for ( int i=0 ; i < listContatti.size(); i++ ) 
					{
						Contatto cont = listContatti.get(i);
						if ( cont.matchSearch(txtSearch) )
							listMostra.add(cont);
					}

				}

				// lista filtrata
				appendContattoAdapter(listMostra);

			}
		});

		// event listener
		AdapterView.OnItemLongClickListener longListListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {

				// Stores the pressed contact and loads its details. Returning false leaves the
				// long press unconsumed, so the context menu registered below still opens.
				cont_click = (Contatto)a.getItemAtPosition(position);
				cont_click.leggiContatto(myMainAct);

				return false;

			}

		};

		ListView lv = (ListView)findViewById(R.id.listViewContatti);
		lv.setOnItemLongClickListener(longListListener );

		ContattoGestureListener gestureListener = new ContattoGestureListener(this);	
		gestureListener.setListView(lv, this);
		lv.setOnTouchListener(gestureListener);	

		registerForContextMenu(lv);

		// Loads the list before the saved search text is written back, so the TextWatcher filters
		// fresh data.
		refreshLista();		

		// Setting the text fires onTextChanged, which reapplies the filter and shows the filtered
		// list.
		if (!txtSearch.equals(""))
		{
			EditText et = (EditText)findViewById(R.id.inputText_ricerca);
			et.setText(txtSearch);
		}

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// Relies on the long-click listener having already set cont_click for this press.
		cont_click.leggiContatto(myMainAct);

		menu.setHeaderTitle(cont_click.getRag());

		// Anagrafica
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.label_main_cm_anagrafica));

		// Situazioni del Cliente
		if ( cont_click.getTipo().equals("C") )
		{
			contaModuliAttivi("C");
			if (nrModuliCliente > 0)
				menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.label_main_cm_situazioni));
		}
		// Situazioni del Fornitore
		if ( cont_click.getTipo().equals("F") )
		{
			contaModuliAttivi("F");
			if (nrModuliFornitore > 0)
				menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.label_main_cm_situazioni));
		}

		// Telefono Email Sms
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.label_main_cm_telefona));
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.label_main_cm_email));
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.label_main_cm_sms));

		// mappa
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.label_main_cm_mappa));
	}


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean returnValue = true;

		// Saves the pressed row so the list returns to it when this activity shows the list again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		uti = new Utility(myMainAct);
		uti.setCurrentListViewPosition("listViewContatti", info.position);

		//1
		if ( item.getTitle().toString().equals( getString(R.string.label_main_cm_anagrafica)) )
		{
			displayAnagraficaContatto();
		}
		else
			//2
			if ( item.getTitle().toString().equals( getString(R.string.label_main_cm_telefona)) )
			{		
				if ( cont_click.getTel().equals("") )
				{
					// non c'e' il telefono della persona selezionata
					Context myContext = getApplicationContext();
					CharSequence text = myMainAct.getString(R.string.label_sms_manca) + "\n[" +  cont_click.getRag() + "]";
					int duration = Toast.LENGTH_LONG;
					Toast.makeText(myContext, text, duration).show();	
				}
				else
				{
					// chiedo conferma e faccio partire la telefonata
					mainActivity_AlertDialog_Call();
				}	
			}
			else
				//3
				if ( item.getTitle().toString().equals( getString(R.string.label_main_cm_sms)) )
				{
					// invio Sms
					if ( cont_click.getTel().equals("") )
					{
						// non c'e' il cell della persona selezionata
						Context myContext = getApplicationContext();
						CharSequence text = myMainAct.getString(R.string.label_sms_manca) + "\n[" +  cont_click.getRag() + "]";
						int duration = Toast.LENGTH_LONG;
						Toast.makeText(myContext, text, duration).show();	
					}
					else
					{
						// invio l'sms
						invioSMS();
					}	
				}
				else
					//4
					if ( item.getTitle().toString().equals( getString(R.string.label_main_cm_email)) )
					{
						//  email
						if ( cont_click.getMail().equals("") )
						{
							// non c'e' la mail della persona selezionata
							Context myContext = getApplicationContext();
							CharSequence text = myMainAct.getString(R.string.label_email_manca) + "\n[" +  cont_click.getRag() + "]";
							int duration = Toast.LENGTH_LONG;
							Toast.makeText(myContext, text, duration).show();	
						}
						else
						{
							// scrivo l'email
							scrivoEmail();		
						}		
					}
					else
						//5
						if ( item.getTitle().toString().equals( getString(R.string.label_main_cm_mappa)) )
						{
							//  mappa
							chiamaNavigatore();
						}
						else
							
							//6
							if ( item.getTitle().toString().equals( getString(R.string.label_main_cm_situazioni)) )
							{
								//  situazioni
								chiamaSituazioniContatto();
							}
							else
								returnValue = false;


		// ritorno
		return returnValue;
	}


	public void displayAnagraficaContatto( ) 
	{
		// chiamo un altra Activity 
		Intent i = new Intent(this, AnagContattoActivity.class);		
		i.putExtra("contatto", cont_click);		
		startActivity(i);

	}

	public void iniziaTelefonata( ) 
	{
		// chiamo un altra Activity 
		Intent i = new Intent(this, PhoneActivity.class);		
		i.putExtra("contatto", cont_click);	
		startActivity(i);
	}

	public void invioSMS( ) 
	{
		// chiamo un altra Activity 
		Intent i = new Intent(this, SmsActivity.class);		
		i.putExtra("contatto", cont_click);		
		startActivity(i);
	}

	public void scrivoEmail( ) 
	{
		// chiamo un altra Activity 
		Intent i = new Intent(this, EmailActivity.class);		
		i.putExtra("contatto", cont_click);		
		startActivity(i);
	}

	public void chiamaNavigatore( ) 
	{
		// chiamo un altra Activity 
		Intent i = new Intent(this, NavigatoreActivity.class);	
		i.putExtra("contatto", cont_click);		
		startActivity(i);
	}

	public void chiamaSituazioniContatto( ) 
	{
		// chiamo un altra Activity 
		Intent i = new Intent(this, SituazioniContattoActivity.class);
		Log.d("#001 MainActivity chiamaSituazioniClienti" , "chiamaSituazioniClienti" );
		i.putExtra("contatto", cont_click);	

		startActivity(i);
	}

	public void refreshLista(){

		// ricreo la lista
		listContatti = new LinkedList<Contatto>();

		SQLiteDatabase db = new DbConn( this ).getReadableDatabase();

		
		// Loads only the columns needed for the list; other fields are read later through
		// leggiContatto.
		String query = "SELECT rowid, rag, cit, persona FROM contatti ORDER BY rag, cit, persona";
		
		String[] args = new String[] {};
		Cursor cursor = db.rawQuery(query, args);

		while (cursor.moveToNext()) 
		{
			listContatti.add(new Contatto(
					cursor.getInt(0),
					cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3) ));
		}

		cursor.close();
		db.close();

		// With an active search, rewriting the text reruns the filter on the reloaded list.
		// Otherwise the static search is cleared and the full list is shown.
		if (searchLength >= 3)
		{
			// rilancio la ricerca tramite il TextWatcher
			EditText et = (EditText)findViewById(R.id.inputText_ricerca);
			et.setText(txtSearch);

		}else{

			searchLength = 0;
			txtSearch = "" ;	

			appendContattoAdapter(listContatti);
		}

	}

	public void appendContattoAdapter(List<Contatto> cont){

		ContattoAdapter ca = new ContattoAdapter(this, R.layout.row_item, cont);
		ListView listView = (ListView)findViewById(R.id.listViewContatti);		
		listView.setAdapter(ca);

		// ripristino la posizione salvata
		uti = new Utility(myMainAct);
		// The stored position is applied after the new adapter is set; setSelection needs the
		// adapter's rows in place.
		int position = uti.getCurrentListViewPosition("listViewContatti");
		listView.setSelection( position );

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate the menu
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		boolean returnValue = true;

		int id = item.getItemId();

		if (id == R.id.action_settings) {

			Intent i = new Intent(this, SettingsActivity.class);	
			startActivity(i);

		}
		else
			if (id == R.id.action_main_info) {

				Intent i = new Intent(this, InfoActivity.class);	
				startActivity(i);

			}
			else

				if (id == R.id.action_aggiorna) {

					// The mode flag is stored before the task starts: "N" for a plain update here,
					// "S" for the action_aggiorna_con_dinamici variant below.
					Toast.makeText(getBaseContext(), R.string.toast_scaricamento_in_corso, Toast.LENGTH_SHORT).show();

					// setto la procedura di aggiorna
					uti.setModeDownloadDinamici("N");
					new DownloadData(this, myMainAct).execute();

				}
				else

					if (id == R.id.action_aggiorna_con_dinamici) {

						Toast.makeText(getBaseContext(), R.string.toast_scaricamento_in_corso, Toast.LENGTH_SHORT).show();

						// setto la procedura di aggiorna dinamici
						uti.setModeDownloadDinamici("S");

						new DownloadData(this, myMainAct).execute();


					}
					else
						returnValue = false;

		return returnValue;

	}

	/**
	 * Counts moduli rows whose actSog equals the type and caches the result. Example: the first
	 * call with "C" finding 3 rows sets nrModuliCliente to 3, and later calls return at once for
	 * the rest of this activity's life. Any type other than "C", "F" or "G" runs the query but
	 * stores nothing.
	 */
	public void contaModuliAttivi(String tipoContatto){

		// se ho gia' calcolato il numero moduli non interrogo il DB
		if ( (tipoContatto.equals("C") && nrModuliCliente   >=0) || 
			 (tipoContatto.equals("F") && nrModuliFornitore >=0) ||
			 (tipoContatto.equals("G") && nrModuliGenerico  >=0) )
			return;

		
		int nr=0;
		
		SQLiteDatabase db = new DbConn( this ).getReadableDatabase();

		String query = "SELECT COUNT(*)  FROM moduli WHERE actSog = ?";
		
		String[] args = new String[] {tipoContatto};
		Cursor cursor = db.rawQuery(query, args);
		
		 // COUNT(*) yields exactly one row, so the loop reads that single value.
		 while (cursor.moveToNext()) {
			 nr = cursor.getInt(0);
		 }
		
		 cursor.close();
		 db.close();
		
		
		
		// se 0 tolgo dal menu la voce "Vedi Situazioni"
		if ( tipoContatto.equals("C") )
			nrModuliCliente = nr;
		if ( tipoContatto.equals("F") )
			nrModuliFornitore = nr;
		if ( tipoContatto.equals("G") )
			nrModuliGenerico = nr;		
	}	
 
	/**
	 * Asks for confirmation; only the yes action, the Runnable, starts PhoneActivity through
	 * iniziaTelefonata.
	 */
	public void mainActivity_AlertDialog_Call( ) {

		 Alert.confirm(MainActivity.this, getString(R.string.label_main_ask_telefonata), 
		       cont_click.getRag() + "\n"+
		       getString(R.string.label_main_ask_confermi) , 
		       getString(R.string.label_SI), getString(R.string.label_NO),
		        new Runnable() {
		           @Override 
		           public void run() {
		        	   iniziaTelefonata();
		           }
		        }, null 
		       );

	}    
	
}
