/*
 * Holds one row of the moduli table, identified by rowid, and is Serializable so it can travel as
 * an Intent extra. It is built either with every field or with only the rowid. In the second case
 * leggiModulo fills the fields lazily with one query and then sets campiLetti so later calls skip
 * the database.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class Modulo implements Serializable{

	private static final long serialVersionUID = 1L;

	private int rowId;
	private String actMod;   
	private String actEti;   
	private String actZoom;   
	private String actSog;  
	private String actFam;
	private int actSort;

	/**
	 * Becomes true only when leggiModulo finds the row. A missing rowid leaves it false, so the
	 * next call queries again.
	 */
	private boolean campiLetti = false;


	public Modulo(int rowid){
		this.rowId = rowid;
	}

	public Modulo(int rowid, 
			String actMod, 
			String actEti, 
			String actSog, 
			String actFam, 
			int actSort,
			String actZoom){

		this.rowId = rowid;
		this.actMod = actMod;
		this.actEti = actEti;
		this.actSog = actSog;
		this.actFam = actFam;
		this.actSort = actSort;
		this.actZoom = actZoom;

	}

	public int getRowId(){
		return rowId;
	}

	public String getMod(){
		return actMod;
	}

	public String getEti(){
		return actEti;
	}

	public String getSog(){
		return actSog;
	}

	public String getFam(){
		return actFam;
	}

	public String getZoom(){
		return actZoom;
	}

	public int getSort(){
		return actSort;
	}

	public boolean getCampiLetti(){
		return campiLetti;
	}

	public void leggiModulo(Activity act){

		// Se ho gia' letto il record non lo rileggo

		if ( campiLetti == false )
		{

			SQLiteDatabase db = new DbConn( act ).getReadableDatabase();

			String query = "SELECT actMod, actEti, actSog, actFam, actZoom, actSort " +
					"FROM moduli " +
					"WHERE rowid = ? ";

			// The rowid is bound as a string argument to the single ? placeholder.
			String[] args = new String[] {  rowId+""  };
			Cursor cursor = db.rawQuery(query, args);


			// leggo i campi del record
			while (cursor.moveToNext()) 
			{

				// x follows the SELECT column order, where actZoom comes before actSort; the full
				// constructor takes them in the opposite order.
				int x = 0;

				this.actMod 			= cursor.getString(x++);
				this.actEti 			= cursor.getString(x++);
				this.actSog 			= cursor.getString(x++);
				this.actFam 			= cursor.getString(x++);
				this.actZoom 			= cursor.getString(x++);
				this.actSort 			= cursor.getInt(x++);
 
				campiLetti = true;

			}

			cursor.close();
			db.close();

		}

	}

	

} // fine classe
