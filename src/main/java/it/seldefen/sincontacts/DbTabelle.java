package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/*
 * DbTabelle fornisce l'accesso al DB dell'applicazione (settings_db)
 * e i metodi per la creazione delle sue tabelle.
 * Se viene passato un SQLiteDatabase lo usa, altrimenti apre (e poi chiude)
 * una connessione propria tramite DbConn.
 */

public class DbTabelle {

	/**
	 * The connection used by the last create call. It belongs to this object only when the call
	 * was passed null.
	 */
	SQLiteDatabase db;

	public Activity myActivity;
	public Context myContext;

	/**
	 * act may be null, and then myContext stays null.
	 */
	public DbTabelle( Activity act ) {
		
		myActivity = act;
		if(act!=null)
			myContext = act.getApplicationContext();
	}
	
	// creazione della tabella di connessione
	public void createTable_datiConn( SQLiteDatabase Xdb, boolean toDelete ) {
		
		getDbConn(Xdb);

		// Only datiConn is created without IF NOT EXISTS, so calling this with toDelete false on
		// an existing table fails.
		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS datiConn");
		
		db.execSQL("CREATE TABLE datiConn(" +
				"nome TEXT, val TEXT" +
				")");
		
		// Closes only a connection opened by getDbConn, never one supplied by the caller.
		if(Xdb==null)
			db.close();

	}

	public void createTable_curContatto( SQLiteDatabase Xdb, boolean toDelete ) {

		getDbConn(Xdb);

		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS curContatto");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS curContatto(" +
				"current TEXT" +
                ")");
		
		if(Xdb==null)
			db.close();
		
	}

	public void createTable_curModulo( SQLiteDatabase Xdb, boolean toDelete ) {

		getDbConn(Xdb);

		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS curModulo");

		db.execSQL("CREATE TABLE IF NOT EXISTS curModulo (currentId NUMERIC)");

		if(Xdb==null)
			db.close();

	}

	public void createTable_curRisp_mod( SQLiteDatabase Xdb, boolean toDelete ) {

		getDbConn(Xdb);

		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS curRisp_mod");

		db.execSQL("CREATE TABLE IF NOT EXISTS curRisp_mod (currentId NUMERIC, level NUMERIC)");

		if(Xdb==null)
			db.close();

	}

	public void createTable_curListViewPosition( SQLiteDatabase Xdb, boolean toDelete ) {

		getDbConn(Xdb);

		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS curListViewPosition");

		db.execSQL("CREATE TABLE IF NOT EXISTS curListViewPosition (listViewName TEXT, curPosition NUMERIC)");

		if(Xdb==null)
			db.close();

	}

	
	// creazione della tabella base dei contatti
	public void createTable_contatti( SQLiteDatabase Xdb, boolean toDelete ) {
		
		getDbConn(Xdb);

		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS contatti");

	    db.execSQL("CREATE TABLE IF NOT EXISTS contatti ( " +
	    		 "cod TEXT, rag TEXT, ind TEXT, cap TEXT, cit TEXT, pro TEXT, naz TEXT, tel TEXT, " +
	    		 "fax TEXT, mail TEXT, note TEXT, tipo TEXT, codBase TEXT, persona TEXT" +
	    		 ")");
	    
		if(Xdb==null)
			db.close();
	    
	}

	// creazione della tabella dei moduli
	public void createTable_moduli( SQLiteDatabase Xdb, boolean toDelete ) {
		
		getDbConn(Xdb);

		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS moduli");

	    db.execSQL("CREATE TABLE IF NOT EXISTS moduli ( " +
	    		 "actMod TEXT, actEti TEXT, actSog TEXT, actFam TEXT, actSort NUMERIC, actZoom TEXT " +
	    		 ")");
	    
		if(Xdb==null)
			db.close();
	    
	}
	
	// creazione della tabella di risposta dei moduli (comprensiva delle FAM)
	public void createTable_risp_mod( SQLiteDatabase Xdb, boolean toDelete ) {
		
		getDbConn(Xdb);

		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS risp_mod");

	    db.execSQL("CREATE TABLE IF NOT EXISTS risp_mod ( " +
				"rispCod   TEXT, rispTsog  TEXT, rispMod   TEXT, rispSort  NUMERIC, rispTrisp TEXT, rispDec   NUMERIC, " +
				"rispUTime NUMERIC, rispUAsk  NUMERIC, rispDati  TEXT, rispEti   TEXT, rispZoom  TEXT, rispFam  TEXT, " +
				"rispHoZoom TEXT, rispFamZoom  TEXT, rispModZoom  TEXT " +
	    		 ")");
	    
		if(Xdb==null)
			db.close();
	    
	}


	// creazione della tabella di situazioni pending
	public void createTable_pending_situazioni( SQLiteDatabase Xdb, boolean toDelete ) {

		getDbConn(Xdb);

		if(toDelete)
			db.execSQL("DROP TABLE IF EXISTS pending_situazioni");

		db.execSQL("CREATE TABLE IF NOT EXISTS pending_situazioni ( " +
				"cod   TEXT, tipo  TEXT, fam   TEXT " +
				")");

		if(Xdb==null)
			db.close();

	}

	/**
	 * A null Xdb opens a new writable connection through DbConn; the create method that asked for
	 * it closes it again. When myActivity is null this path reaches DbConn with a null context.
	 */
	public void getDbConn( SQLiteDatabase Xdb ) {
		
		if(Xdb==null)
			db = new DbConn(myActivity).getWritableDatabase();
		else
			db = Xdb;
		
	}
	
}
