/*
 * Renders each Risp_mod answer as a row of the zoom list. getView hands every row to
 * getViewOptimize, which opens the app database through DbConn and refreshes the current contact
 * from the Contatto carried by the calling activity's intent. It then fills a new or recycled
 * row_item_zoom view through a Risp_modViewHolder, draws the first row as a gray header, and has
 * Utility format the shown value.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

public class Risp_modAdapter extends ArrayAdapter<Risp_mod> {

	SQLiteDatabase db;
	Cursor cursor;
	String query;
	String [] args;
	int rowIdCli;
	String currentCli;
	String actFam;
	Utility uti;
	
	// context attività chiamante
	Context myContext;
	
	// activity chiamante
	Activity myActivity;
	
	// costruttore
	public Risp_modAdapter(Context context, int textViewResourceId, List<Risp_mod> objects) {
		super(context, textViewResourceId, objects);
		// The constructor casts the context to Activity, so it must be given an Activity context;
		// any other Context throws ClassCastException here.
		this.myActivity = (Activity) context;
		this.myContext = context;

	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        return getViewOptimize(position, convertView, parent);
                        

    }	
	
	// Optimizziamo la View
	public View getViewOptimize(int position, View convertView,ViewGroup parent) {
	    Risp_modViewHolder viewHolder;
	    
		uti = new Utility(myContext);
		DbConn conn = new DbConn(myActivity);
		db = conn.getWritableDatabase();
		
		// Recupera il singolo modulo (dalla ArrayList) passato come riga per la ListView
		Risp_mod rispo = getItem(position);
	    
		// recupera il contatto cliccato (passato come oggetto serializzabile)
		Contatto cont_click = (Contatto) myActivity.getIntent().getSerializableExtra("contatto");
		// Runs on every row, before the view is built, using the "contatto" extra of the activity
		// that owns the list.
		uti.getContattoCorrente(cont_click);     // Refresh

		Log.d("#004 Risp_modAdapter.getViewOptimize", "Risp_modAdapter.getViewOptimize");

		// inseriamo i valori nelle singole View prese dal pattern row_item_zoom.xml.
	    if (convertView == null) {
	        // Inflate the layout according to the view type
	    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.row_item_zoom, null);
	        
	        viewHolder = new Risp_modViewHolder();
			
	        viewHolder.tvEti = (TextView) convertView.findViewById(R.id.textView_zoom_eti);
	        viewHolder.tvVal = (TextView) convertView.findViewById(R.id.textView_zoom_val);
	        viewHolder.tvImg = (TextView) convertView.findViewById(R.id.textView_zoom_img); 

	        // Storing the holder as the tag lets the else branch skip the findViewById lookups
	        // when the ListView recycles this row.
	        convertView.setTag(viewHolder);

	    } else {
	        viewHolder = (Risp_modViewHolder) convertView.getTag();
	    }

	    // i dati della riga vanno aggiornati anche sulle View riciclate
	    viewHolder.zoom = rispo.getZoom();
	    viewHolder.hoZoom = rispo.getHoZoom();
	    viewHolder.modZoom = rispo.getModZoom();
	    viewHolder.dec = rispo.getDec();
	    viewHolder.trisp = rispo.getTrisp();
	    viewHolder.dati = rispo.getDati();
	        
		viewHolder.tvEti.setText(rispo.getEti());
		
		// Set the Theme colors in the ListView
	    if (position == 0) {
	    
			    TableLayout tl = (TableLayout) convertView.findViewById(R.id.tableLayoutZoom);
			    tl.setBackgroundColor(Color.GRAY);
			    
	    	viewHolder.tvEti.setTextColor(Color.BLACK);
	    	viewHolder.tvVal.setTextColor(Color.BLACK);
	    } else {
	    	convertView.findViewById(R.id.tableLayoutZoom).setBackgroundColor(Color.TRANSPARENT);
	    }

	    // default is NOT VISIBLE
	    viewHolder.tvImg.setVisibility(View.INVISIBLE);
	    
	    // && binds tighter than ||, so the icon shows for a non-header row whose hoZoom is "S", or
	    // for any row whose type is "HTML". Position 0 with hoZoom "S" and type "S" stays hidden.
	    if (position > 0 && viewHolder.hoZoom.equals("S") || viewHolder.trisp.equals("HTML")) {
	    	   viewHolder.tvImg.setVisibility(View.VISIBLE);
	    }
     	
	    uti.formattaEtichetta(viewHolder.tvVal, viewHolder.dati, viewHolder.trisp, viewHolder.dec,viewHolder.tvEti.getText().toString());
		
       // Each getView call opens and closes its own connection.
       db.close();
    
       return convertView;
    
} // fine OptimizeView


}
