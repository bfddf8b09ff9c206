package it.seldefen.sincontacts;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One saved answer row of risp_mod, keyed by client code, subject type, module and family; rowId
 * -1 means not on the database.
 */
public class Risp_mod implements Serializable  {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only when leggi finds the row, so leggi reads the database at most once per object.
	 */
	private boolean campiLetti = false; // campi già letti dal db
    private int    rowId;
	private String rispCod;
	private String rispTsog;
	private String rispMod;
	private String rispDati; 
	private String rispTrisp;
	private int    rispDec;
	
	private String rispZoom;
	private int    rispSort;
	private long   rispUtime;
	private long   rispUask;
	private String rispEti;
	private String rispFam;               // Famiglia vera e propria
	private String rispHoZoom;            // Se questo modulo ha lo zoom
	private String rispModZoom;           // Modulo dello zoom
    private String rispFamZoom;           // Famiglia dello zoom
	 
	private String rispCodBase;          //Codice cliente base

	/**
	 * Only the rowid is set; leggi is expected to fill the other fields.
	 */
	public Risp_mod(int rowId) {
		super();
		this.rowId = rowId;
	}
		
	/**
	 * Dati and Trisp default to "" so formatting works before a database read; Zoom, HoZoom, Eti
	 * and Fam stay null.
	 */
	public Risp_mod(int rowId, String cod, String tsog, String mod) {
		super();
		this.rowId   = rowId;
		this.rispCod = cod;
		this.rispTsog   = tsog;
		this.rispMod = mod;
		//settiamo valori di default
		this.rispDati = "";	
		this.rispTrisp = "";
		this.rispDec = 0;
		
	}
	
	public Risp_mod(int rowId, String cod, String tsog, String mod, String zoom,
			int sort, String trisp, int dec, long utime, long uask, String dati, String eti, String fam,
			String hozoom, String famZoom, String MODzoom) {
		
		super();
		this.rowId = rowId;
		this.rispCod = cod;
		this.rispTsog = tsog;
		this.rispMod = mod;
		this.rispZoom = zoom;
		this.rispSort = sort;
		this.rispTrisp = trisp;
		this.rispDec = dec;
		this.rispUtime = utime;
		this.rispUask = uask;
		this.rispDati = dati;
		this.rispEti = eti;
		this.rispFam = fam;
		this.rispHoZoom = hozoom;
		this.rispModZoom = MODzoom;
        this.rispFamZoom = famZoom;
        // Only this constructor fills rispCodBase, and no getter exposes it.
        this.rispCodBase = Contatto.valorizzaCodBase(cod); //Codice cliente base

	}

	
	//***Implementiamo i getter dei valori
	public String getCod() {
		return rispCod;
	}
	
	//***Implementiamo i getter del tipo soggetto
		public String getTsog() {
			return rispTsog;
		}
	
	//***Implementiamo i getter dei valori del modulo
		public String getMod() {
			return rispMod;
		}
	
	//***Implementiamo i getter dei valori dello zoom
		public String getZoom() {
			return rispZoom;
		}
	
	//***Implementiamo i getter del tipo risposta
		public String getTrisp() {
			return rispTrisp;
		}
	
	//***Implementiamo i getter dei valori Il Dato_risposta
		public String getDati() {
			return rispDati;
		}
	
	//***Implementiamo i getter dei valori Dell'Etichetta
		public String getEti() {
			return rispEti;
		}
	
	//***Implementiamo i getter della famiglia
	public String getFam() {
		return rispFam;
	}
	
	//***Implementiamo i getter dei valori Se questo modulo ha lo zoom
	public String getHoZoom() {
		return rispHoZoom;
	}
	
	//***Implementiamo i getter dei valori Il modulo su cui eventualmente fare lo zoom
    public String getModZoom() {
        return rispModZoom;
    }
	
    //***Implementiamo i getter dei valori della famiglia dello zoom
    public String getFamZoom() {
        return rispFamZoom;
    }
    
	//***Implementiamo i getter dei valori Il ROWID del db
	public int getRowId() {
		return rowId;
	}
	

	
	//***Implementiamo i getter dei decimal
	public int getDec() {
		return rispDec;
	}
	
	//***Implementiamo i getter dell'ordine di lettura
	public int getSort() {
		return rispSort;
	}
	
	//***Implementiamo i getter dell'update time
	public long getUtime() {
		return rispUtime;
	}
	
	//***Implementiamo i getter dell'update ask
	public long getUask() {
		return rispUask;
	}
	
	// ***Implementiamo la notifica dei campi già letti
	public boolean getCampiLetti() {
		return campiLetti;
	}
	
	//***Implementiamo i setter dei valori del cod
	public void setCod(String Cod) {
		this.rispCod = Cod;
	}
	
	//***Implementiamo i setter dei valori del Tsog
	public void setTsog(String Tsog) {
		this.rispTsog = Tsog;
	}
	
	//***Implementiamo i setter dei valori del modulo
	public void setMod(String modulo) {
		this.rispMod = modulo;
	}
	
	//***Implementiamo i setter dei valori dello zoom
	public void setZoom(String Zoom) {
		this.rispZoom = Zoom;
	}
	
	//***Implementiamo i setter del tipo risposta
	public void setTrisp(String Trisp) {
		this.rispTrisp = Trisp;
	}
	
	
	//***Implementiamo i setter dei dati
	public void setDati(String dati) {
		this.rispDati = dati;
	}

	//***Implementiamo i setter dei valori della etichetta
	public void setEti(String eti) {
		this.rispEti = eti;
	}

	
	//***Implementiamo i setter della famiglia
	public void setFam(String fam) {
		this.rispFam = fam;
	}
	
	//***Implementiamo i setter se questo modulo ha lo zoom
	public void setHoZoom(String hoZoom) {
		this.rispHoZoom = hoZoom;
	}
	
    //***Implementiamo i setter dei valori del ModuloZoom
    public void setModZoom(String MODzoom) {
        this.rispModZoom = MODzoom;
    }
	
    //***Implementiamo i setter della famiglia dello zoom
    public void setFamZoom(String famZoom) {
        this.rispFamZoom = famZoom;
    }
    
	//***Implementiamo i setter del ROWID
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	
	//***Implementiamo i setter dei decimal
	public void setDec(int dec) {
		this.rispDec = dec;
	}
	
	//***Implementiamo i setter dell'ordine di lettura
	public void setSort(int rispSort) {
		this.rispSort = rispSort;
	}
	
	//***Implementiamo i setter dell'update time
	public void setUtime(long utime) {
		this.rispUtime = utime;
	}
	
	//***Implementiamo i setter dell'update ask
	public void setUask(long uask) {
		this.rispUask = uask;
	}
	
// ***Implementiamo la lettura dei campi
	public void leggi(Activity act) {

		// If the rowid is absent no field changes and campiLetti stays false, so a later call
		// queries again.
		if (! campiLetti) {
			DbConn dbConn = new DbConn(act);
			SQLiteDatabase db = dbConn.getReadableDatabase();
			String query = "SELECT rispCod, rispTsog, rispMod, rispSort, rispTrisp, rispDec, rispUTime, "
					     + "rispUAsk, rispDati, rispEti, rispZoom, rispFam, rispHoZoom, rispFamZoom, rispModZoom"
					     + " FROM risp_mod WHERE rowid = ? ";
			String[] args = { "" + rowId };
			Cursor cursor = db.rawQuery(query, args);

			int col;
			while (cursor.moveToNext()) {
				col = 0;
				this.rispCod   = cursor.getString(col++);
				this.rispTsog  = cursor.getString(col++);
				this.rispMod   = cursor.getString(col++);
				this.rispSort  = cursor.getInt(col++);
				this.rispTrisp = cursor.getString(col++);
				this.rispDec   = cursor.getInt(col++);
				this.rispUtime = cursor.getLong(col++);
				this.rispUask  = cursor.getLong(col++);
				this.rispDati  = cursor.getString(col++);
				this.rispEti   = cursor.getString(col++);
				this.rispZoom  = cursor.getString(col++);
				this.rispFam   = cursor.getString(col++);
				this.rispHoZoom= cursor.getString(col++);
				this.rispFamZoom = cursor.getString(col++);
                this.rispModZoom = cursor.getString(col++);
				
				this.campiLetti = true;
			}

			cursor.close();
			db.close();
		}

	}

// ***Implementiamo la ricerca della risposta
	public void cercaRispMod(Activity act, String rispCod, String rispTsog,
			String rispMod, String rispFam, String zoom) {

		boolean isDbg = false;

		DbConn dbConn = new DbConn(act);
		SQLiteDatabase db = dbConn.getReadableDatabase();
		String query = "SELECT risp_mod.rowid "
				     + "FROM risp_mod "
				     + "WHERE rispCod = ? AND rispTsog = ? AND rispMod = ? "
			   		 + "AND rispFam = ? AND rispZoom = ? "; 

		// A null among these arguments makes rawQuery fail, since bindings cannot be null.
		String[] args = { rispCod, rispTsog, rispMod, rispFam, zoom };
		if (isDbg)
			Log.d("Risp_mod::cercaRispMod PARAMETRI", Arrays.toString(args));
		Cursor cursor = db.rawQuery(query, args);

		int col;
		while (cursor.moveToNext()) {
			col = 0;
			this.rowId = cursor.getInt(col++);
		}

		cursor.close();
		db.close();

	}

}
