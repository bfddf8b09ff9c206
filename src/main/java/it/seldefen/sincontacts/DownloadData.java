/*
 * Downloads the contact directory from a server and rebuilds the local SQLite data from the JSON
 * reply. getURL reads the host and credentials from the datiConn table. doInBackground runs the
 * HTTP GET off the UI thread and returns the body, or an empty string on any failure.
 * onPostExecute then runs on the UI thread: it parses the body, stores server settings and status
 * rows in datiConn, recreates the contatti, risp_mod, moduli and pending_situazioni tables, and
 * calls aggiornamentoRicorsivoRisposte. That method takes at most one pending row per call and
 * hands it to a DownloadRisposte task.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadData extends AsyncTask<String, Void, String> {
	
	/**
	 * Used as the context for every database helper and for the title and toast. mainAct is used
	 * only to refresh the list after a successful import.
	 */
	Activity myAct;
	MainActivity mainAct;
	/**
	 * Set by doInBackground when the request throws; the method still returns an empty string in
	 * that case.
	 */
	private Exception myException;

	//Constructor
	public DownloadData(Activity activity, MainActivity act) {
		this.myAct = activity;
		this.mainAct = act;
	}

	// Nasconde la password nell'url prima di scriverlo nel log
	private static String urlSenzaPassword(String url) {
		// The mask stops at the next '&', so later parameters survive: "...&pwd=abc&dvc=7" is
		// logged as "...&pwd=***&dvc=7".
		return url.replaceAll("pwd=[^&]*", "pwd=***");
	}
	
	/**
	 * Builds the fullData request from the datiConn rows and the device id, and opens and closes
	 * its own readable connection.
	 */
	public String getURL() {

		
		String URL = "";
		String ute = "";
		String pwd = "";
		String cod = "";
		// Always true, so the URL is always logged, with the password masked.
		boolean isDbg = true;
		
		SQLiteDatabase db;
		DbConn dbHelper = new DbConn(myAct);
		db = dbHelper.getReadableDatabase();
		
		String url = "";

		//Leggo i valori di connessione da DB
		ute = "";
		pwd = "";
		url = "";
		cod = Utility.getDeviceID();
		// Keys missing from datiConn leave their empty defaults. If a name appears twice, the last
		// row read wins.
		String query = "SELECT nome, val FROM datiConn WHERE nome IN (?,?,?)";
		String[] args = {"ute", "pwd", "url" };
		Cursor cursor = db.rawQuery(query, args);
		while (cursor.moveToNext()) {
			String nome = cursor.getString(0);
			String temp = cursor.getString(1);
			if (nome.equals("ute")) {
				ute = temp;
			} else if (nome.equals("pwd")) {
				pwd = temp;
			} else if (nome.equals("url")) {
				url = temp;
			}
		}
		cursor.close();
		db.close();
		
		// Preparo l'url di richiesta al server
		try {
			// Encoding keeps characters such as '&' or spaces in the credentials from breaking the
			// query string. The host value from url is not encoded and is inserted as is.
			ute = URLEncoder.encode(ute, "UTF-8");
			pwd = URLEncoder.encode(pwd, "UTF-8");
			cod = URLEncoder.encode(cod, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d("getUrl URLEncoder ERROR",e.getLocalizedMessage());
		}
		URL = "http://" + url
				+ "/appsrv/php/sinContactsSrv.php?act=fullData&ute=" + ute
				+ "&pwd=" + pwd;
		// dvc carries the encoded device id from Utility.getDeviceID.
		URL = URL + "&dvc=" + cod;

		if (isDbg) {
			Log.d("DownloadData getURL", urlSenzaPassword(URL));
		}

		return URL;

	}

	@Override
	protected String doInBackground(String... params) {
		// The execute() arguments in params are ignored; everything comes from getURL.
		Log.d("Chiamato readJSON_Rubrica", "001");

		String URL = getURL();
		Log.d("URL utilizzato", urlSenzaPassword(URL));
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(URL);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Only a 200 response is read. Any other status returns "", which onPostExecute then
			// fails to parse.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine drops line breaks and the lines are joined with no separator. This
				// keeps a JSON body intact, because JSON text has no raw newlines inside strings.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				content.close();
			} else {
				Log.d("URL ", "[" + urlSenzaPassword(URL) + "]");
				Log.d("JSON", "Failed to download file");
				return "";
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.d("DownloadData readJSON_Rubrica ERROR", e.getMessage());
			} else {
				Log.d("DownloadData readJSON_Rubrica ERROR", "Exit 2");
				Log.d("DownloadData readJSON_Rubrica ERROR", e.toString());
			}
			myException = e;
			return "";
		} finally {
			// Runs on every path, including both early returns, so the client's connections are
			// always released.
			client.getConnectionManager().shutdown();
		}
		Log.d("DownloadData Risultato", builder.toString());
		return builder.toString();
	}

	@Override
	protected void onPostExecute(String risu) {

		// dbconn is only used for resetIndexes. The writable connection comes from a second helper
		// instance, and this method closes it itself.
		DbConn dbconn = new DbConn(myAct);
		SQLiteDatabase db = new DbConn(myAct).getWritableDatabase();
		SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm");

		int nrItemInseriti = 0;
		int nrModuliInseriti = 0;
		int quanti = 0;
		int runCount = 0;
		
		// Written before parsing, so a failed download leaves "Ricevuti 0 dati". The later
		// JSONException is only logged and does not change this status row.
		String[] parametri = { "Ricevuti " + risu.length() + " dati",
				"last_status_aggiornamento" };
		db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?", parametri);

		DbTabelle tab = new DbTabelle(null);
		// Runs before any parsing, so it happens even when the reply turns out to be empty or
		// invalid.
		tab.createTable_pending_situazioni(db, true);

		Utility util = new Utility(myAct);
		// Only the value "S" turns on the rebuild of pending_situazioni further down.
		boolean modoAggiornaDinamici = util.getModeDownloadDinamici().equals(
				"S");

		JSONObject jsonResponse;
		try {

			jsonResponse = new JSONObject(risu);

			// Legge il nodo "risp"
			JSONArray jsonMainNode = jsonResponse.optJSONArray("risp");

			// A reply without a "risp" array sets the "No data received" status and skips the
			// import.
			if (jsonMainNode != null) {

				// child_or_unique_node del primo nodo "risp"
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(0);

				String chiave = "";
				String valore = "";

				// Memorizza il valore "srv_rel_app"
				chiave = "srv_rel_app";
				// optString returns "" for a missing key. So srv_rel_app is always overwritten,
				// whereas the next four keys are written only when has() finds them.
				valore = jsonChildNode.optString(chiave).toString();
				Log.d("DownloadData Leggo [" + chiave + "]", valore);
				String[] parametri_srv_rel_app = { valore, chiave };
				db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
						parametri_srv_rel_app);

				// Memorizza il valore "millisBeforeUpdate"
				chiave = "millisBeforeUpdate";
				valore = jsonChildNode.optString(chiave).toString();
				Log.d("DownloadData Leggo [" + chiave + "]", valore);
				// When the key is absent, the stored value in datiConn is kept.
				if (jsonChildNode.has(chiave)) {
					String[] parametri2 = { valore, chiave };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							parametri2);
				}

				// Memorizza il valore "millisBeforeUpdateWiFi"
				chiave = "millisBeforeUpdateWiFi";
				valore = jsonChildNode.optString(chiave).toString();
				Log.d("DownloadData Leggo [" + chiave + "]", valore);
				if (jsonChildNode.has(chiave)) {
					String[] parametri2 = { valore, chiave };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							parametri2);
				}

				// Memorizza il valore "millisAttesaRisp"
				chiave = "millisAttesaRisp";
				valore = jsonChildNode.optString(chiave).toString();
				Log.d("DownloadData Leggo [" + chiave + "]", valore);
				if (jsonChildNode.has(chiave)) {
					String[] parametri2 = { valore, chiave };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							parametri2);
				}

				// Memorizza il valore "millisAttesaRispWiFi"
				chiave = "millisAttesaRispWiFi";
				valore = jsonChildNode.optString(chiave).toString();
				Log.d("DownloadData Leggo [" + chiave + "]", valore);
				if (jsonChildNode.has(chiave)) {
					String[] parametri2 = { valore, chiave };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							parametri2);
				}

				// Memorizza il valore "attivoToast"
				chiave = "attivoToast";
				valore = jsonChildNode.optString(chiave).toString();
				Log.d("DownloadData Leggo [" + chiave + "]", valore);
				if (jsonChildNode.has(chiave)) {
					String[] parametri2 = { valore, chiave };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							parametri2);
				}

				// Memorizza il valore "deviceMsg"
				chiave = "deviceMsg";
				valore = jsonChildNode.optString(chiave).toString();
				Log.d("DownloadData Leggo [" + chiave + "]", valore);
				// optString never returns null, so deviceMsg is always written. It becomes "" when
				// the server omits it.
				if (valore != null) {
					String[] parametri2 = { valore, chiave };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							parametri2);

				}

				// Legge lo stato "bottom"
				String msgStatus = jsonChildNode.optString("bottom").toString();
				Log.d("DownloadData Leggo bottom",  msgStatus);

				// The contacts and modules are imported only when "bottom" equals "OK". Any other
				// value records "No formatting data" with a timestamp.
				if (msgStatus != null && msgStatus.toString().equals("OK")) {

					// Recupera il nodo "Items
					int lengthJsonArr = jsonChildNode.optJSONArray("items")
							.length();
					Log.d("DownloadData Items [length]", "[" + lengthJsonArr
							+ "]");

					// Ricrea la tabella Contatti
					tab.createTable_contatti(db, true);
					// Ricrea la tabella rispondi
					tab.createTable_risp_mod(db, true);

					// Ciclo sugli items
					JSONArray jsonItemArray = jsonChildNode.optJSONArray("items");
					// One array is reused for every row. All 14 slots are overwritten on each
					// pass, so no value carries over. A missing field makes getString throw, which
					// stops the loop; rows already inserted stay in the table.
					String[] parametri2 = {"", "", "", "", "", "", "", "", "",
							"", "", "", "", "" };
					String codBase = "";
					for (int i = 0; i < jsonItemArray.length(); i++) {
						JSONObject jsonItemNode = jsonItemArray
								.getJSONObject(i);
						parametri2[0] = jsonItemNode.getString("cod");
						parametri2[1] = jsonItemNode.getString("rag");
						parametri2[2] = jsonItemNode.getString("ind");
						parametri2[3] = jsonItemNode.getString("cap");
						parametri2[4] = jsonItemNode.getString("cit");
						parametri2[5] = jsonItemNode.getString("pro");
						parametri2[6] = jsonItemNode.getString("naz");
						parametri2[7] = jsonItemNode.getString("tel");
						parametri2[8] = jsonItemNode.getString("fax");
						parametri2[9] = jsonItemNode.getString("mail");
						parametri2[10] = jsonItemNode.getString("note");
						parametri2[11] = jsonItemNode.getString("persona");
						parametri2[12] = jsonItemNode.getString("tipo");
						// codBase is derived from cod. It is the key that pending_situazioni and
						// aggiornamentoRicorsivoRisposte later match on.
						codBase = Contatto.valorizzaCodBase(parametri2[0]);
						parametri2[13] = codBase;

						db.execSQL(
								"INSERT INTO contatti (cod,rag,ind,cap,cit,pro,naz,tel,fax,mail,note,persona,tipo,codBase) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								parametri2);

						nrItemInseriti++;
						runCount++;

						// The counter reaches 101 before the status is written and then resets to
						// 0. So the progress row reads "Caricati [101] record", then "[202]", and
						// so on.
						if (runCount > 100) {
							String[] datiConn = {
									"Caricati [" + nrItemInseriti
											+ "] record",
									"last_status_aggiornamento" };
							runCount = 0;
							db.execSQL(
									"UPDATE datiConn SET val = ? WHERE nome = ?",
									datiConn);

						}
					}

					// Ri-posiziona chiavi primarie sulle tabelle
					dbconn.resetIndexes(db, "contatti", true);
					dbconn.resetIndexes(db, "risp_mod", true);
					dbconn.resetIndexes(db, "pending_situazioni", false);

					// Aggiornamento moduli
					JSONArray jsonArrMod = jsonChildNode.optJSONArray("moduli");
					lengthJsonArr = 0;
					if (jsonArrMod != null) {
						lengthJsonArr = jsonArrMod.length();
						Log.d("DownloadData moduli [length]", "[" + lengthJsonArr
								+ "]");
					}
					tab.createTable_moduli(db, true);
					String[] mod = {"", "", "", "", "", "" };
					for (int i = 0; i < lengthJsonArr; i++) {
						JSONObject jsonItemNode = jsonArrMod.getJSONObject(i);
						mod[0] = jsonItemNode.getString("mod");
						mod[1] = jsonItemNode.getString("eti");
						mod[2] = jsonItemNode.getString("sog");
						mod[3] = jsonItemNode.getString("fam");
						mod[4] = jsonItemNode.getString("zoom");
						mod[5] = jsonItemNode.getString("sort");
						// An empty sort value is stored as "10000" rather than as an empty string.
						if (mod[5].equals(""))
							mod[5] = "10000";

						db.execSQL(
								"INSERT INTO moduli (actMod, actEti, actSog, actFam, actZoom, actSort) VALUES (?,?,?,?,?,?)",
								mod);
						nrModuliInseriti++;

					}
					// Ri-posiziona chiavi primarie sulla tabella dei moduli
					dbconn.resetIndexes(db, "moduli", true);

					// Aggiornamento effettuato
					Toast.makeText(
							myAct.getBaseContext(),
							"Scaricamento terminato\n  ["
									+ nrItemInseriti + "] items \n ["
									+ nrModuliInseriti + "] moduli abilitati",
							Toast.LENGTH_SHORT).show();

					// Aggiorna i parametri dell'applicazione con il numero di
					// soggetti distinti
					String query = "SELECT COUNT(distinct cod) FROM contatti";
					String[] args = {};
					Cursor cursor = db.rawQuery(query, args);
					while (cursor.moveToNext()) {
						quanti = cursor.getInt(0);
					}
					cursor.close();
					String[] datiConn = { quanti + "", "nr_soggetti" };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							datiConn);

					// Aggiorna i parametri dell'applicazione con il numero di
					// records
					query = "SELECT COUNT(*) FROM contatti";
					args = new String[0];
					cursor = db.rawQuery(query, args);
					while (cursor.moveToNext()) {
						quanti = cursor.getInt(0);
					}
					cursor.close();
					datiConn[0] = quanti + "";
					datiConn[1] = "nr_contatti";
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							datiConn);

					// Aggiorna la data di aggiornamento
					datiConn[0] = "" + sdfD.format(new Date(System.currentTimeMillis()));
					datiConn[1] = "data_aggiornamento";
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							datiConn);

					// Aggiorna l'ora di aggiornamento
					datiConn[0] = "" + sdfT.format(new Date(System.currentTimeMillis()));
					datiConn[1] = "time_aggiornamento";
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							datiConn);

					// Aggiorna il last status
					datiConn[0] = "OK - " + sdfDT.format(new Date(System.currentTimeMillis()));
					datiConn[1] = "last_status_aggiornamento";
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							datiConn);

					// Refresh a video della lista dei soggetti

					mainAct.refreshLista();

				} else {
					Log.d("DownloadData Leggo [bottom]", "ERRORE IN LETTURA");
					String[] datiConn = {
							"No formatting data - "
									+ sdfDT.format(new Date(System.currentTimeMillis())),
							"last_status_aggiornamento" };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
							datiConn);

				}

			} else {
				Log.d("DownloadData Leggo [risp]", "ERRORE IN LETTURA");
				String[] datiConn = {
						"No data received - "
								+ sdfDT.format(new Date(System.currentTimeMillis())),
						"last_status_aggiornamento" };
				db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?",
						datiConn);

			}

			// Runs even when "risp" was missing or "bottom" was not OK. It then works on whatever
			// contatti and moduli currently hold.
			if (modoAggiornaDinamici) {

				// Ri-valorizza lista pending_situazioni
				String[] situParam = {};
				// Produces one row per contact cod and module family wherever the contact type
				// equals the module's actSog. Different cods with the same codBase each insert an
				// identical pending row.
				String query = "SELECT contatti.tipo, contatti.cod, moduli.actFam FROM contatti, moduli WHERE contatti.tipo = moduli.actSog GROUP BY contatti.tipo, contatti.cod, moduli.actFam ORDER BY contatti.tipo, contatti.cod, moduli.actFam ";
				Cursor cursor = db.rawQuery(query, situParam);
				String cod = "";
				String tipo = "";
				String fam = "";
				String[] datiSituazioni = { "", "", "" };
				while (cursor.moveToNext())
				{
					int i = 0;
					tipo = cursor.getString(i++);
					cod = cursor.getString(i++);
					fam = cursor.getString(i++);
					datiSituazioni[0] = Contatto.valorizzaCodBase(cod);
					datiSituazioni[1] = tipo;
					datiSituazioni[2] = fam;
					db.execSQL(
							"INSERT INTO pending_situazioni (cod,tipo,fam) VALUES (?,?,?)",
							datiSituazioni);
				}
				cursor.close();

			}
			
			// Ri-posiziona chiavi primarie sulla tabella dei pending_situazioni
			dbconn.resetIndexes(db, "pending_situazioni", true);
			
			// Aggiornamenti ricorsivi
			aggiornamentoRicorsivoRisposte();
			
			// Chiude la connessione sql
			db.close(); 

		} catch (JSONException e) {
			// Parse errors are only logged. The status row keeps whatever was last written before
			// the failure.
			Log.e("JSONException", "Error: " + e.toString());
			db.close();
		}

	}

	/**
	 * Each call takes a single pending (tipo, cod, fam) row that has a matching contact, removes
	 * it, and starts a DownloadRisposte task for that contact and family. With nothing left to
	 * take, it clears the activity title.
	 */
	public void aggiornamentoRicorsivoRisposte() {

		String[] parametri = {};
		String tipo = "";
		String cod = "";
		String fam = "";
		int contattiRowId = 0;
		boolean continua = false;

		DbConn dbconn = new DbConn(myAct);
		SQLiteDatabase db = new DbConn(myAct).getWritableDatabase();
		
		int count = 0;

		// Counts the distinct pending entries by their concatenated fields. The count is only used
		// for the "In aggiornamento" title.
		String query = "SELECT COUNT(DISTINCT(tipo||cod||fam)) FROM pending_situazioni ";
		Cursor cursor = db.rawQuery(query, parametri);
		while (cursor.moveToNext()) {
			int i = 0;
			count = cursor.getInt(i++);
		}
		cursor.close();		
		
		
		// The join keeps only pending rows whose cod equals a contact's codBase and whose tipo
		// equals that contact's tipo. Pending rows with no such contact are never picked and stay
		// in the table.
		query = "SELECT pending_situazioni.tipo, pending_situazioni.cod, pending_situazioni.fam, contatti.rowId FROM pending_situazioni, contatti WHERE contatti.codBase = pending_situazioni.cod AND   contatti.tipo    = pending_situazioni.tipo LIMIT 1";
		cursor = db.rawQuery(query, parametri);
		while (cursor.moveToNext()) {
			int i = 0;
			tipo = cursor.getString(i++);
			cod = cursor.getString(i++);
			fam = cursor.getString(i++);
			contattiRowId = cursor.getInt(i++);
			continua = true;
		}
		cursor.close();

		if (continua) {
			String[] situParam = { tipo, cod, fam };
			// Deletes every row with this triple, including duplicates inserted for cods that
			// share one codBase. So the next call cannot pick the same triple again.
			query = "DELETE FROM pending_situazioni WHERE tipo = ? AND cod = ? AND fam = ? ";
			db.execSQL(query, situParam);
			// The connection is closed before the download starts; DownloadRisposte gets the
			// application context and the activity instead.
			db.close();
			myAct.setTitle("In aggiornamento [" + count + "]");
			// Only the rowId is known here. leggiContatto fills in the rest of the contact before
			// it is passed on.
			Contatto contatto = new Contatto(contattiRowId, "", "", "");
			contatto.leggiContatto(myAct);
			new DownloadRisposte(myAct.getApplicationContext(), myAct, contatto, fam)
					.execute(parametri);
		} else {
			myAct.setTitle("");
			db.close();			
		}

	}

}
