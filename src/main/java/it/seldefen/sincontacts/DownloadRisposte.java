/*
 * Fetches one contact's answers from a remote server in the background and replaces that contact's
 * rows in the local risp_mod table with them. getURL reads the server address and credentials from
 * datiConn, and doInBackground adds the contact's type, family and code, performs the GET and
 * returns the body, or "" on any failure. onPostExecute runs on the UI thread: it parses the JSON,
 * deletes the old rows, inserts the new items and reads them back in rispSort order to reformat
 * matching labels in the visible module list. It then starts DownloadData's recursive answer
 * download, except when parsing throws a JSONException.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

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

/**
 * Download delle risposte di un contatto 
 * 
 */
public class DownloadRisposte extends AsyncTask<String, Void, String> {

	String param;
	Contatto cont_click;
	String famDomande;

	Context myContext;
	Activity myAct;
	/**
	 * Set only in doInBackground's catch block, to the exception that made the download return "".
	 */
	private Exception myException;

	/**
	 * Taken once per onPostExecute run, so every row inserted in that run gets the same rispUtime
	 * and rispUask.
	 */
	long millisAdesso;

	public DownloadRisposte(Context c, Activity a, Contatto cli, String fam) {
		this.myContext = c;
		this.myAct = a;
		this.cont_click = cli;
		this.famDomande = fam;
	}

	// nasconde la password contenuta nell'URL prima di scriverlo nel log
	private static String urlPerLog(String url) {
		// The group keeps the separator and "pwd=", and [^&]* stops at the next parameter, so
		// "?ute=a&pwd=x1&dvc=d" logs as "?ute=a&pwd=***&dvc=d".
		return url.replaceAll("([?&]pwd=)[^&]*", "$1***");
	}

	/**
	 * Builds the full request URL; param is appended unchanged after "act=askRisposte&", so it
	 * must already be a ready query-string fragment.
	 */
	public String getURL(String param) {

		SQLiteDatabase db = new DbConn(myAct).getReadableDatabase();

		String ute = "";
		String pwd = "";
		String url = "";
		String dvc = Utility.getDeviceID();

		// Prendo ute,pwd,url per la connessione
		String query = "SELECT nome, val FROM datiConn WHERE nome IN (?,?,?)";
		String[] args = new String[] { "ute", "pwd", "url" };
		Cursor cursor = db.rawQuery(query, args);

		// Rows are matched by name because the IN query gives no row order; a missing key leaves
		// its value as "".
		while (cursor.moveToNext()) {
			String nome = cursor.getString(0);
			String val = cursor.getString(1);
			if (nome.equals("ute"))
				ute = val;
			else if (nome.equals("pwd"))
				pwd = val;
			else if (nome.equals("url"))
				url = val;
		}
		cursor.close();
		db.close();

		// Encoding keeps reserved characters in the credentials or device id from splitting the
		// query string; if it throws, any values not yet encoded stay raw and the URL is still
		// built.
		try {
			ute = URLEncoder.encode(ute, "UTF-8");
			pwd = URLEncoder.encode(pwd, "UTF-8");
			dvc = URLEncoder.encode(dvc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d("getUrl URLEncoder ERROR", e.getLocalizedMessage());
		}
		String URL = "http://" + url + "/appsrv/php/sinContactsSrv.php?ute="
				+ ute;
		URL += "&pwd=" + pwd;
		URL += "&dvc=" + dvc;
		URL += "&act=askRisposte&" + param;

		Log.d("getURL", urlPerLog(URL));
		return URL;
	}

	/**
	 * Runs off the UI thread and ignores its varargs; for example type A, family B and code 7 give
	 * "tipo=A&fam=B&cod=7".
	 */
	@Override
	protected String doInBackground(String... params) {

		// param
		String param = "tipo=" + cont_click.getTipo();
		param += "&fam=" + famDomande;
		param += "&cod=" + cont_click.getCodBase();

		// URL
		String URL = getURL(param);
		Log.d("DownloadRisposte URL utilizzato", urlPerLog(URL));

		StringBuilder builder = new StringBuilder();

		// A new client for each call; its connection manager is shut down in finally on every
		// path, including the early returns.
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(URL);

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine drops line breaks, so the body arrives as one joined line, which is
				// enough for JSON parsing.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				content.close();
			} else {
				Log.d("DownloadRisposte URL ", "[" + urlPerLog(URL) + "]");
				Log.d("DownloadRisposte JSON", "Failed to download file");
				// A non-200 reply returns "", which onPostExecute fails to parse as JSON, so
				// nothing is stored.
				return "";
			}
		} catch (Exception e) {
			// getMessage() can be null, so toString() is logged instead in that case.
			if (e.getMessage() != null) {
				Log.d("DownloadRisposte readJSON_Rubrica ERROR", e.getMessage());

			} else {
				Log.d("DownloadRisposte readJSON_Rubrica ERROR", "Exit 2");
				Log.d("DownloadRisposte readJSON_Rubrica ERROR", e.toString());
			}
			myException = e;
			return "";
		} finally {
			client.getConnectionManager().shutdown();
		}

		Log.d("DownloadRisposte.Risultato", builder.toString());

		return builder.toString();
	}

	/**
	 * Runs on the UI thread, so parsing, every database write and the label updates all happen
	 * there.
	 */
	@Override
	protected void onPostExecute(String risu) {

		String msgStatus = "";
		JSONObject jsonResponse;
		JSONArray jsonMainNode;
		JSONObject jsonChildNode = null;

		// Connessione sql locale
		DbConn dbconn = new DbConn(myAct);
		SQLiteDatabase db = new DbConn(myAct).getWritableDatabase();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		int nrRispInserite = 0;

		String deviceMsg;

		Utility uti = new Utility(myAct);
		String fam;
		String query;
		String[] args;
		int i;

		try {
			/****** Creates a new JSONObject with name/value mappings from the JSON string. ********/
			jsonResponse = new JSONObject(risu);

			/***** Returns the value mapped by name if it exists and is a JSONArray. ***/
			/******* Returns null otherwise. *******/
			jsonMainNode = jsonResponse.optJSONArray("risp");

			/*********** Process each JSON Node ************/

			int lengthJsonArr;

			// Only the first element of "risp" is read; without that array, msgStatus stays "" and
			// the error branch runs.
			if (jsonMainNode != null) {
				jsonChildNode = jsonMainNode.getJSONObject(0);
				msgStatus = jsonChildNode.optString("bottom").toString();
				Log.d("JSON Leggo bottom", msgStatus);

				deviceMsg = jsonChildNode.optString("deviceMsg").toString();
				Log.d("DownloadData Leggo [deviceMsg]", deviceMsg);
				// optString returns "" for a missing key, never null, so deviceMsg is always
				// written, even when it is empty.
				if (deviceMsg != null) {
					args = new String[] { deviceMsg, "deviceMsg" };
					db.execSQL("UPDATE datiConn SET val = ? WHERE nome = ?", args);
				}
			}

			// jsonChildNode is non-null here, because msgStatus can only be "OK" after the "risp"
			// array was read.
			if (msgStatus.equals("OK")) {

				String tsog = jsonChildNode.optString("tsog").toString();
				fam = jsonChildNode.optString("fam").toString();
				String cod = jsonChildNode.optString("cod").toString();

				// Elimino le risposte del contatto
				query = "DELETE FROM risp_mod "
						+ "WHERE rispCod = ? AND rispTsog = ? AND rispMod "
						+ "IN (SELECT actMod FROM moduli WHERE actFam = ? AND actSog = ?)";
				args = new String[] { cod, tsog, fam, tsog };
				db.execSQL(query, args);

				query = "DELETE FROM risp_mod WHERE rispCod = ? AND rispTsog = ? AND rispFam = ? ";
				args = new String[] { cod, tsog, fam };
				db.execSQL(query, args);

				lengthJsonArr = jsonChildNode.optJSONArray("items").length();
				Log.d("JSON Items [length]", "[" + lengthJsonArr + "]");

				/*********** Process each items Node ************/
				JSONObject jsonItemNode;
				JSONArray jsonItemArray = jsonChildNode.optJSONArray("items");

				// One array is reused for every insert; its 15 slots follow the column order of
				// the INSERT.
				args = new String[15];
				millisAdesso = System.currentTimeMillis();

				String oldMod = "";
				int ii;
				long tms = 0;
				Risp_mod rispo;

				int listViewItems = 0;
				ListView lv = (ListView) myAct
						.findViewById(R.id.listViewModuli);
				// With no list on screen, the count stays 0 and the label loop below never runs.
				if (lv != null)
					listViewItems = lv.getCount();
				for (i = 0; i < jsonItemArray.length(); i++) {

					// Creates a new JSONObject with name/value mappings from the JSON string.
					jsonItemNode = jsonItemArray.getJSONObject(i);

					// read data
					String hoZoom = "N";
					// getString throws JSONException when a key is missing, which ends the whole
					// run after the rows already inserted; hoZoom becomes "S" only for a non-empty
					// modzoom.
					if (jsonItemNode.getString("modzoom") != null
							&& jsonItemNode.getString("modzoom").length() > 0)
						hoZoom = "S";

					args[0] = jsonItemNode.getString("cod");
					args[1] = jsonItemNode.getString("tsog");
					args[2] = jsonItemNode.getString("mod");
					args[3] = jsonItemNode.getString("zoom");
					args[4] = jsonItemNode.getString("sort");
					args[5] = jsonItemNode.getString("trisp");
					args[6] = jsonItemNode.getString("dec");
					args[7] = millisAdesso + "";
					args[8] = millisAdesso + "";
					args[9] = jsonItemNode.getString("dati");
					args[10] = jsonItemNode.getString("eti");
					args[11] = fam;
					args[12] = hoZoom;
					args[13] = jsonItemNode.getString("famzoom");
					args[14] = jsonItemNode.getString("modzoom");
					// update data on db
					db.execSQL("INSERT INTO risp_mod (rispCod,rispTsog,rispMod,rispZoom,rispSort,"
							+ "rispTrisp,rispDec,rispUtime,rispUask,rispDati,rispEti, rispFam,"
							+ "rispHoZoom,rispFamZoom,rispModZoom) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							args);
					nrRispInserite++;

				}

				// carico l'oggetto relativo alle riposte del contatto cliccato e cambio la label
				query = "SELECT risp_mod.rowid, "
						+ // 0
						"rispCod, rispTsog, rispMod, rispSort, rispTrisp, rispDec, "
						+ // 6
						"rispUtime, rispUask, rispDati, rispEti, rispZoom, rispFam, "
						+ // 12
						"rispHoZoom, rispFamZoom, rispModZoom "
						+ // 15
						"FROM risp_mod " + "WHERE rispTsog = ? AND rispCod = ? AND rispFam = ? "
						+ "ORDER BY rispSort ";
				args = new String[] { tsog, cod, fam };
				Cursor cursor = db.rawQuery(query, args);

				while (cursor.moveToNext()) {
					// The index restarts at 0 for each row, so any change to the SELECT list must
					// be matched in this sequence of getters.
					i = 0;

					rispo = new Risp_mod(-1, Contatto.valorizzaCodBase(cod),
							"C", "");

					rispo.setRowId(cursor.getInt(i++));
					rispo.setCod(cursor.getString(i++));
					rispo.setTsog(cursor.getString(i++));
					rispo.setMod(cursor.getString(i++));
					rispo.setSort(cursor.getInt(i++));
					rispo.setTrisp(cursor.getString(i++));
					rispo.setDec(cursor.getInt(i++));
					tms = cursor.getLong(i++);
					rispo.setUtime(tms);
					tms = cursor.getLong(i++);
					rispo.setUask(tms);
					rispo.setDati(cursor.getString(i++));
					rispo.setEti(cursor.getString(i++));
					rispo.setZoom(cursor.getString(i++));
					rispo.setFam(cursor.getString(i++));
					rispo.setHoZoom(cursor.getString(i++));
					rispo.setFamZoom(cursor.getString(i++));
					rispo.setModZoom(cursor.getString(i++));

					// aggiornamento label
					if (!oldMod.equals(rispo.getMod())) {
						oldMod = rispo.getMod();
						for (ii = 0; ii < listViewItems; ii++) {
							View convertView = lv.getChildAt(ii);
							// getChildAt returns null for positions without an attached view, so
							// only views currently laid out are updated.
							if (convertView != null) {
								ModuloViewHolder viewHolder = (ModuloViewHolder) convertView
										.getTag();
								if (viewHolder.contatto.equals(Contatto.valorizzaCodBase(cod))
										&& viewHolder.famiglia
												.equals(rispo.getFam())
										&& viewHolder.modulo.equals(rispo
												.getMod()))
									uti.formattaEtichetta(viewHolder.tvVal,
											rispo.getDati(), rispo.getTrisp(),
											rispo.getDec(), rispo.getEti());
							}
						} // fine ciclo labels
					}
				}
				cursor.close();

				// riorganizzo gli indici della tabella
				dbconn.resetIndexes(db, "risp_mod", true);

				db.close();

				if (uti.isToastLog())
					Toast.makeText(
							myAct.getBaseContext(),
							"Scaricamento terminato\n  [" + nrRispInserite
									+ "] items", Toast.LENGTH_LONG).show();
			} else {
				Log.d("JSON Leggo Risposte [bottom]", "ERRORE IN LETTURA");

			}
			db.close();

			// Lancio il download ricorsivo per le risposte
			new DownloadData(myAct, null).aggiornamentoRicorsivoRisposte();

		} catch (JSONException e) {
			// Also the path taken when the download returned "", since that empty string is not a
			// JSON object.
			Log.e("JSONException", "Error: " + e.toString());
			db.close();
		}
	}
}
