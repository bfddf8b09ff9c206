/*
 * Opens the app's "settings_db" SQLite database and, when the database is first created, builds
 * its tables through DbTabelle and fills the datiConn key/value table with default settings.
 * onCreate passes its own database handle to each DbTabelle call, so those calls work on that
 * connection and leave it open, and the tables are created before datiConn is filled.
 * resetTable_datiConn uses existsDatiConnKey to insert only the keys that are missing.
 * resetIndexes creates or drops the indexes of one named table.
 */
package it.seldefen.sincontacts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbConn extends SQLiteOpenHelper {

	private static final String DB_NAME = "settings_db";
	/**
	 * SQLiteOpenHelper compares this with the stored version; onUpgrade is empty, so raising it
	 * leaves an existing database as it is.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Used by resetTable_datiConn to read the installed package version, so it must be non-null
	 * when the tables are created.
	 */
	public  Context myContext;

	public DbConn(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		myContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		DbTabelle tab = new DbTabelle(null);

		// True drops any existing table before it is created again, so onCreate always starts from
		// empty tables.
		boolean toDelete = true;
		tab.createTable_datiConn(db,toDelete);
		tab.createTable_curContatto(db,toDelete);
		// Must run after createTable_datiConn, because it reads and writes datiConn.
		this.resetTable_datiConn(db);

		tab.createTable_contatti(db,toDelete);
		tab.createTable_moduli(db,toDelete);
		tab.createTable_risp_mod(db,toDelete);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	public void resetTable_datiConn( SQLiteDatabase db ) {

		String sqlStr;
		String[] sqlArgs;
		String curVal;
		Cursor cursor;
		String nome;
		String version;
		PackageManager pm;
		boolean exists;

		// read ute value
		sqlStr = "SELECT val FROM datiConn WHERE nome = ? ";
		sqlArgs = new String[] {"ute"};
		cursor = db.rawQuery(sqlStr, sqlArgs);

		curVal = "";
		exists = false;
		// Any matching row sets exists; with duplicate rows, curVal keeps the value of the last
		// one read.
		while (cursor.moveToNext()) {
			curVal = cursor.getString(0);
			exists = true;
		}
		cursor.close();

		// do ute value
		sqlArgs = new String[] {"utente-da-definire","ute"};
		// No row inserts "utente-da-definire"; a row holding "" is overwritten with it; a row
		// holding "abc" is left unchanged.
		if(exists) {
			if(curVal.equals(""))
				db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",sqlArgs);
		}
		else
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);


		// read pwd value
		sqlStr = "SELECT val FROM datiConn WHERE nome = ? ";
		sqlArgs = new String[] {"pwd"};
		cursor = db.rawQuery(sqlStr, sqlArgs);

		curVal = "";
		exists = false;
		while (cursor.moveToNext()) {
			curVal = cursor.getString(0);
			exists = true;
		}
		cursor.close();

		// do pwd value
		sqlArgs = new String[] {"pwd-da-definire","pwd"};
		if(exists) {
			if(curVal.equals(""))
				db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",sqlArgs);
		}
		else
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);

		// read url value
		sqlStr = "SELECT val FROM datiConn WHERE nome = ? ";
		sqlArgs = new String[] {"url"};
		cursor = db.rawQuery(sqlStr, sqlArgs);

		curVal = "";
		exists = false;
		while (cursor.moveToNext()) {
			curVal = cursor.getString(0);
			exists = true;
		}
		cursor.close();

		// do url value
		sqlArgs = new String[] {"url-da-definire","url"};
		if(exists) {
			if(curVal.equals(""))
				db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",sqlArgs);
		}
		else
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);


		// Unlike ute, pwd and url, these keys are only inserted when absent, so an existing value,
		// even an empty one, is never replaced.
		nome = "nr_soggetti";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{"0",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "nr_contatti";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{"0",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "data_aggiornamento";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{"",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "time_aggiornamento";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{"",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "last_status_aggiornamento";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{"n/a",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}


		// If the package lookup fails, version stays "" and both release keys are seeded empty.
		pm = myContext.getPackageManager();
		version = "";
		try {
			PackageInfo pInfo = pm.getPackageInfo(myContext.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version = version.trim();

		nome = "mobile_rel_app";
		if(!existsDatiConnKey(db,nome)) {
			// mobile_rel_app and srv_rel_app both start from the same installed version string.
			sqlArgs = new String[]{version,nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "srv_rel_app";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{version,nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "millisBeforeUpdate";
		if(!existsDatiConnKey(db,nome)) {
			// The default of 60000 milliseconds is 60 seconds; the other three timing keys use the
			// same value.
			sqlArgs = new String[]{"60000",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "millisBeforeUpdateWiFi";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{"60000",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "millisAttesaRisp";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{"60000",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "millisAttesaRispWiFi";
		if(!existsDatiConnKey(db,nome)) {
			sqlArgs = new String[]{"60000",nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "attivoToast";
		if (!existsDatiConnKey(db, nome)) {
			sqlArgs = new String[]{"NO", nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}

		nome = "deviceMsg";
		if (!existsDatiConnKey(db, nome)) {
			sqlArgs = new String[]{"Missing", nome};
			db.execSQL("INSERT INTO datiConn (val,nome) VALUES (?,?)", sqlArgs);
		}
	}

	/**
	 * Returns true when at least one row has this key, whatever its value, including an empty
	 * string.
	 */
	public boolean existsDatiConnKey( SQLiteDatabase db , String key ) {
		boolean ret;
		String sqlStr;
		String[] sqlArgs;
		String curVal;
		Cursor cursor;

		ret = false;
		sqlStr = "SELECT val FROM datiConn WHERE nome = ? ";
		sqlArgs = new String[] {key};
		cursor = db.rawQuery(sqlStr, sqlArgs);
		while (cursor.moveToNext()) {
			curVal = cursor.getString(0);
			ret = true;
		}
		cursor.close();

		return ret;
	}

	/**
	 * tableName must match exactly; any other name does nothing. IF EXISTS and IF NOT EXISTS make
	 * repeated calls harmless.
	 */
	public void resetIndexes( SQLiteDatabase db , String tableName , boolean actCreate ) {
		if(tableName.equals("contatti")) {
			if(actCreate) {
				db.execSQL("CREATE INDEX IF NOT EXISTS contatti_ndx1 ON contatti (cod)");
				db.execSQL("CREATE INDEX IF NOT EXISTS contatti_ndx2 ON contatti (codBase)");
				// ANALYZE refreshes SQLite's statistics, so the query planner can use the new
				// indexes.
				db.execSQL("ANALYZE contatti");
			}else{
				db.execSQL("DROP INDEX IF EXISTS contatti_ndx1");
			}
		}
		if(tableName.equals("moduli")) {
			if(actCreate) {
				db.execSQL("CREATE INDEX IF NOT EXISTS moduli_ndx1 ON moduli (actMod, actFam)");
				db.execSQL("ANALYZE moduli");
			}else{
				db.execSQL("DROP INDEX IF EXISTS moduli_ndx1");
			}
		}
		if(tableName.equals("risp_mod")) {
			if(actCreate) {
				db.execSQL("CREATE INDEX IF NOT EXISTS risp_mod_ndx1 ON risp_mod (rispTsog,rispCod,rispMod)");
				db.execSQL("ANALYZE risp_mod");
			}else{
				db.execSQL("DROP INDEX IF EXISTS risp_mod_ndx1");
			}
		}
		if(tableName.equals("pending_situazioni")) {
			if(actCreate) {
				// The index on (cod, tipo, fam) serves lookups on all three columns, and the one
				// on (cod, tipo) serves lookups on the first two.
				db.execSQL("CREATE INDEX IF NOT EXISTS pending_situazioni_ndx1 ON pending_situazioni (cod,tipo,fam)");
				db.execSQL("CREATE INDEX IF NOT EXISTS pending_situazioni_ndx2 ON pending_situazioni (cod,tipo)");
				db.execSQL("ANALYZE pending_situazioni");
			}else{
				db.execSQL("DROP INDEX IF EXISTS pending_situazioni_ndx1");
				db.execSQL("DROP INDEX IF EXISTS pending_situazioni_ndx2");
			}
		}
	}
}
