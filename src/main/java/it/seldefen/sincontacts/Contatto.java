/*
 * Holds one contact record. The constructor keeps only row id, name, city and person, and
 * leggiContatto fills every other column from the contatti table by rowid on first use. A
 * lower-cased join of name, city and person is kept for matchSearch, and the whole object travels
 * between activities as a Serializable Intent extra.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.Locale;

/* Classe: Contatto 
 * 
 * Contiene i dati di un recapito di un contatto
 * */
public class Contatto implements Serializable {

	private static final Locale myLoc = Locale.getDefault();
	
	private static final long serialVersionUID = 1L;
		
	private int rowId;

	private String cod;
	private String ind;
	private String cap;
	private String pro;
	private String naz;
	private String tel;
	private String fax;
	private String mail;
	private String tipo;
	private String note;

	private String rag;
	private String cit;
	private String persona;
	private String codBase;
	
	private String searchData;
	/**
	 * Set true only after a row is read, so leggiContatto queries again while no matching row has
	 * been found.
	 */
	private boolean campiLetti = false;
		
	/**
	 * rag, cit and persona must be non-null, since valorizzaSearchData trims each of them.
	 */
	public Contatto(int rowId, String rag, String cit, String persona){
	
		this.rowId = rowId;
		this.rag = rag;
		this.cit = cit;
		this.persona = persona;

		valorizzaSearchData();
		
	}			
	
	/* 
	 * Metodi get
	 */
	
	public int getRowId()   { return this.rowId; 	}
	public String getRag()	{ return this.rag;		}
	public String getCit()	{ return this.cit;		}
	public String getCod()  { return this.cod;		}
	public String getInd()	{ return this.ind; 		}
	public String getCap()  { return this.cap;		}
	public String getPro()  { return this.pro; 		}
	public String getNaz()	{ return this.naz;		}
	public String getTel()  { return this.tel;		}
	public String getFax()  { return this.fax;		}
	public String getMail() { return this.mail;		}
	public String getNote() { return this.note; 	}	
	public String getTipo() { return this.tipo; 	}
	public String getPersona() { return this.persona;	}
	public String getCodBase() { return this.codBase; 	}
	public String getSearchData() 	 { return this.searchData;	}
	public boolean getCampiLetti()	{ return campiLetti; }
	
	/**
	 * A plain case-sensitive substring test against lower-cased text, so the key has to be lower
	 * case for letters to match.
	 */
	public boolean matchSearch(String chiave) {
		boolean ritorno = false;
		
		if (searchData.contains(chiave)) ritorno=true;
		
		return ritorno;
	}
	
	public void leggiContatto(Activity act) {
		
		if (campiLetti==false) {
			
			DbConn dbConn = new DbConn(act);
			SQLiteDatabase db = dbConn.getReadableDatabase();
			
			// The column order here must match the i++ reads below; inserting a column shifts
			// every later field.
			String stm = "SELECT cod, ind, cap, pro, naz, tel, fax, mail, tipo, note, rag, cit, persona, codBase FROM contatti WHERE rowid = ? ";
	
	 	    String[] args = { "" + rowId };
	
		    Cursor c = db.rawQuery(stm, args);
		    
		    while ( c.moveToNext()) {
			
		    	int i=0;
		    	this.cod = c.getString(i++);
		    	this.ind = c.getString(i++);
		    	this.cap = c.getString(i++);
				this.pro = c.getString(i++);
				this.naz = c.getString(i++);
				this.tel = c.getString(i++);
				this.fax = c.getString(i++);
				this.mail = c.getString(i++);
				this.tipo = c.getString(i++);
				this.note = c.getString(i++);
				this.rag = c.getString(i++);
				this.cit = c.getString(i++);
				this.persona = c.getString(i++);
				this.codBase = c.getString(i++);
				
				// valorizza i campi di ricerca
				valorizzaSearchData();
				
				// se codBase a vuoto allora lo valorizza
				if (this.codBase.equals("")) codBase = valorizzaCodBase(this.cod); 
				
				this.campiLetti = true;
		    }
		    
		    c.close();
		    db.close();

		}
	}

	
	private void valorizzaSearchData() {
	
		// Example: rag " Foo ", cit "Bar" and an empty persona give "foo bar ", trailing space
		// included. Lower-casing uses the default locale captured when the class loads.
		this.searchData = rag.trim().toLowerCase(myLoc) + " " +
			   			this.cit.trim().toLowerCase(myLoc) + " " +
			   			this.persona.trim().toLowerCase(myLoc);
	}
	
	/**
	 * Example: cod "ABC1234" gives "ABC12", while a cod of five characters or fewer is returned
	 * whole.
	 */
	public static String valorizzaCodBase(String cod) {
	
		String base = cod;
		
		if (cod.length() > 5) base = cod.substring(0, 5);
		
		return base;
	}
	
}
