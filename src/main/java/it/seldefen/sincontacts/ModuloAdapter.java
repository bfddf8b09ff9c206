package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for module rows: each getView reads the current client, ensures a risp_mod row exists
 * for the module and may start a download of answers for the whole family.
 */
public class ModuloAdapter extends ArrayAdapter<Modulo> {

	// Legge dallo stesso database di ContattoAdapter col Cursore
	SQLiteDatabase db;
	Cursor cursor;
	String query;
	String [] args;
	String currentCli;
	int rowIdCli;
	String actFam;
	String actSog;
	long millisAdesso;
	long millisAttesaRisp;
	long millisBeforeUpdate;
	Utility uti;
	
	// context attività chiamante
	Context myContext;

	// activity chiamante
	Activity myActivity;
	
	// INIT
	public ModuloAdapter(Context cont, int textViewResourceId, List<Modulo> objects) {
		super(cont, textViewResourceId, objects);
		this.myActivity = (Activity) cont;
		this.myContext = cont;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
        return getViewOptimize(position, convertView, parent);                
    }	
	
	public View getViewOptimize(int position, View convertView,ViewGroup parent) {
	    ModuloViewHolder viewHolder;
	    // recupera il singolo modulo (dalla ArrayList) passato come riga per la ListView
		uti = new Utility(myContext);
		DbConn conn = new DbConn(myActivity);
		db = conn.getWritableDatabase();
		
	    Modulo m = getItem(position);

	    // cliente corrente
	    currentCli = "";
	    rowIdCli = 0;
		// If curContatto matches several contacts the loop keeps the last one; if none, currentCli
		// stays "" and rowIdCli stays 0.
		query = "SELECT contatti.rowid, contatti.cod FROM curContatto, contatti WHERE contatti.cod = curContatto.current ";
		args = new String[0];

		cursor = db.rawQuery(query, args);
		int col;
		while (cursor.moveToNext()) {
			col = 0;
			rowIdCli     = cursor.getInt(col++);
			currentCli   = cursor.getString(col++);
		}
		cursor.close();

	    Log.d("#004 ModuloAdapter.getViewOptimize", "ModuloAdapter.getViewOptimize");
	    
	    // inseriamo i valori nelle singole View prese dal pattern row_item_modulo.xml.
	    if (convertView == null) {
	        // Inflate the layout according to the view type
	    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.row_item_modulo, null);
	        
	        viewHolder = new ModuloViewHolder();
	        // The holder fields are set only when the row is first inflated, so a recycled view
	        // keeps the module, family and client of the row it was created for.
	        viewHolder.modulo = m.getMod();	
	        viewHolder.famiglia = m.getFam();
	        viewHolder.contatto = Contatto.valorizzaCodBase(currentCli); // CLIENTE CORRENTE
	        viewHolder.tvEti = (TextView) convertView.findViewById(R.id.textView_row_eti);
	        viewHolder.tvVal = (TextView) convertView.findViewById(R.id.textView_row_val);
	        viewHolder.tvImg = (TextView) convertView.findViewById(R.id.textView_row_img);
	        
	        convertView.setTag(viewHolder);
	    } else {
	        viewHolder = (ModuloViewHolder) convertView.getTag();
	    }
	    
        // Both intervals are read on every row; BeforeUpdate is the age after which data is stale,
        // AttesaRisp the minimum wait between two requests.
        millisBeforeUpdate = uti.getMillisecondi("BeforeUpdate");
        millisAdesso = System.currentTimeMillis();
        millisAttesaRisp = uti.getMillisecondi("AttesaRisp");
        
        viewHolder.tvEti.setText(m.getEti()); // Etichetta
        
        // trova l'attuale FAMIGLIA ed il RISPONDENTE
		query = "SELECT moduli.actFam, moduli.actSog FROM moduli, contatti WHERE moduli.actMod = ? AND contatti.cod = ? AND contatti.tipo = moduli.actSog GROUP BY 1";
		args = new String[2];
		args[0] = m.getMod();
		args[1] = currentCli;
		actFam = "";
		actSog = "";
		cursor = db.rawQuery(query, args);
		while (cursor.moveToNext()) {
			actFam   = cursor.getString(0);
			actSog   = cursor.getString(1);
		}
		cursor.close();
		
		// prende da 'risp_mod' il risultato finora memorizzato (se c'è)
		query = "SELECT risp_mod.rowid, "
		      + "   rispCod, rispTsog, rispMod, rispSort, rispTrisp, rispDec, rispUtime, "
		      + "   rispUask,"
		      + "   rispDati, rispEti, rispZoom, rispFam, rispHoZoom, rispFamZoom, rispModZoom"
		      + " FROM risp_mod WHERE rispTsog = ? AND rispCod = ? AND rispMod = ? AND rispFam = ? ORDER BY rispSort LIMIT 1 ";
		
		args = new String[4];
		args[0] = actSog;
		args[1] = Contatto.valorizzaCodBase(currentCli);
		args[2] = m.getMod();
		args[3] = m.getFam();

		 // rowId -1 marks "not found on db" and is tested below to decide the insert and the
		 // forced refresh.
		 Risp_mod rispo = new Risp_mod(-1, Contatto.valorizzaCodBase(currentCli), "C", m.getMod());

		cursor = db.rawQuery(query, args);
		while (cursor.moveToNext()) { 
            col = 0;
            rispo.setRowId(cursor.getInt(col++));         //set Rowid
			rispo.setCod(cursor.getString(col++));        //set codCliente
			rispo.setTsog(cursor.getString(col++));       //set tipo soggetto
			rispo.setMod(cursor.getString(col++)); 	      //set Modulo(rispModulo)
          
            rispo.setSort(cursor.getInt(col++));		  //set rispSort
			rispo.setTrisp(cursor.getString(col++));	  //set TipoDato
			rispo.setDec(cursor.getInt(col++));			  //set Numero Decimali
			
			rispo.setUtime(cursor.getLong(col++));		  //set Update time
			rispo.setUask(cursor.getLong(col++));		  //set Update ask
			
			rispo.setDati(cursor.getString(col++));       //set Dato
			rispo.setEti(cursor.getString(col++));        //set Etichetta
			rispo.setZoom(cursor.getString(col++));       //set Zoom
			
			rispo.setFam(cursor.getString(col++));		  //set Famiglia
			rispo.setHoZoom(cursor.getString(col++));     //set chiave Zoom
			rispo.setFamZoom(cursor.getString(col++));    //set Famiglia di zoom
	        rispo.setModZoom(cursor.getString(col++));    //set Modulo di zoom

		}
		
		cursor.close();

		// se l'oggetto non esiste ne viene creato uno nuovo con i valori di default
		if (rispo.getRowId() == -1) {

			// inseriamo questo object
			query = "INSERT INTO risp_mod (rispCod,rispTsog,rispMod,rispZoom,rispSort,rispTrisp,rispDec,rispUtime,rispUask,rispDati,rispEti,rispFam,rispHoZoom,rispFamZoom,rispModZoom ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			args = new String[15];
			args[0] = Contatto.valorizzaCodBase(currentCli);
			args[1] = actSog;
			args[2] = m.getMod();
			args[3] = "N"; // no Zoom
			args[4] = "0";
			args[5] = "S";
			args[6] = "0";
			args[7] = "0";
			args[8] = "0";
			args[9] = "";
			args[10] = "";
			args[11] = m.getFam();
			args[12] = "";
			args[13] = "";
			args[14] = ""; 
			
			db.execSQL(query, args);
			
		}

		// visualizza l'icona di zoom sulla grid
		viewHolder.tvImg.setVisibility(View.INVISIBLE);
		// On the rowId check, rispHoZoom is read only for a row loaded from the database, since a
		// fresh Risp_mod leaves it null.
		if ( m.getZoom().equals("S") || ( rispo.getRowId() > -1  && rispo.getHoZoom().equals("S") ) ) {
			viewHolder.tvImg.setVisibility(View.VISIBLE);
		}

		// visualizza il valore formattato
		uti.formattaEtichetta(viewHolder.tvVal, rispo.getDati(), rispo.getTrisp(), rispo.getDec(), rispo.getEti());
		
		// se non esiste nulla su db chiede sicuramente il nuovo dato
		boolean attivareSet = false;
		if (rispo.getRowId() == -1)
			attivareSet = true;
		
		// Se il tempo di aggiornamento è scaduto faccio query di refresh
		if (rispo.getUtime() + millisBeforeUpdate < millisAdesso)
			attivareSet = true;

		// La prossima attesa è sempre su tutta la famiglia (max Ask)
		long ultimoAsk = rispo.getUask();
		
		// The wait is measured on the latest request of any module in the same family, so one
		// request per family covers all its rows.
		if (attivareSet) {
   		 	query = "SELECT MAX(rispUask) FROM moduli, risp_mod "
 		          + "WHERE actFam = ? AND rispMod = actMod AND rispTsog = ? AND rispCod = ? ";

			args = new String[3];
			args[0] = actFam;
			args[1] = actSog;
			args[2] = Contatto.valorizzaCodBase(currentCli);
			// MAX over no rows returns one NULL row, which getLong reads as 0, so an unasked
			// family never blocks a request.
			ultimoAsk = 0l;
			cursor = db.rawQuery(query, args);
			while (cursor.moveToNext()) {
				ultimoAsk = cursor.getLong(0);
				Log.d("#004B Ultimo Ask trovato","valore["+ ultimoAsk + "]"); 
    		}
			cursor.close();
		}
		
		// richiesta già fatta da troppo poco tempo: si attende la risposta
		if (millisAdesso - ultimoAsk < millisAttesaRisp)
			attivareSet = false;
		
		if (attivareSet) {

			String[] args = new String[4];
			args[0] = "" + millisAdesso;
			args[1] = Contatto.valorizzaCodBase(currentCli);
			args[2] = actSog;
			args[3] = actFam;
			// Marks every module of the family as asked now before starting the download, so the
			// other rows of the same list wait instead of each starting its own.
			query = "UPDATE risp_mod SET rispUask = ? WHERE rispCod = ? AND rispTsog = ? "
				  + "AND rispMod IN (SELECT actMod FROM moduli WHERE actFam = ?)";
    		db.execSQL(query, args);
    		
    		// The contact is reloaded by rowid from the first query; rowIdCli 0 is passed when no
    		// current client was found.
    		Contatto cont_click = new Contatto(rowIdCli,"","","");
    		cont_click.leggiContatto(myActivity);
			Log.d("#005 ModuloAdapter.getViewOptimize", actFam + "|" + m.getMod());
			DownloadRisposte dr = 
					new DownloadRisposte(myContext, myActivity, cont_click, actFam);
			dr.execute(new String[0]);

		} // CLOSE "if attivareSet"
        
   db.close();     
    return convertView;
    
} // fine OptimizeView


} // fine classe
