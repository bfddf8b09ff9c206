package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Classe di utilità in genere
 *
 */
public class Utility {
    /**
     * These fields are shared by the methods below and are overwritten on every call. Each method
     * opens and closes its own database connection.
     */
    Context myContext;
    Activity myActivity;
    SQLiteDatabase db;
    Cursor cursor;
    String query;
    String[] args;
    //
    String risp_AttivoToast = "";
    //
    int SWIPE_MIN_DISTANCE = 0;  // in pixels
    int SWIPE_MAX_OFF_PATH = 0;
    int SWIPE_THRESHOLD_VELOCITY = 0;

    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * kind of Context.
     */
    public Utility(Context mContextPassed) {
        myContext = mContextPassed;
        myActivity = (Activity) myContext;
    }

    /**
     * Formatta il campo etichetta di un layout in base al tipo di risposta (trisp).
     * Con trisp = 'N' formatta gli importi con il numero di decimali indicato.
     */
    public void formattaEtichetta(TextView view, String content, String trisp, int precval, String campo){
        String valore = content;
        if(valore==null) valore = "";
        // A null type is handled as plain text.
        if(trisp==null) trisp = "S";

        if(trisp.equals("S")){
            if(view!=null){
                view.setGravity(Gravity.LEFT);
                view.setText(valore);
            }
        }
        if(trisp.equals("N")){
            if(view!=null){ 
                // Formatta con separatore delle migliaia
                // e si ottiene in base al campo "precval"
                // il numero di decimali
                DecimalFormat df = new DecimalFormat("###,###,###,###,###.###########");
                // Setting both the minimum and maximum to precval fixes the number of decimals, so
                // 1234.5 with precval 2 becomes "1,234.50", using the default locale's symbols.
                df.setMaximumFractionDigits(precval);
                df.setMinimumFractionDigits(precval);
                // Spaces and commas are removed so that input already grouped as "1,234.5" parses
                // as 1234.5. A comma used as a decimal separator is therefore lost, and any other
                // non-numeric text makes parseDouble throw.
                valore = valore.replaceAll(" ", "");
                valore = valore.replaceAll(",", "");
                // Empty content is shown as zero, for example "0.00" with precval 2, rather than
                // failing to parse.
                if(valore.equals("")) valore = "0";
                valore = df.format(Double.parseDouble(valore));
                view.setGravity(Gravity.RIGHT);
                view.setText(valore);
            }
        }
        if(trisp.equals("Dt")){
            if(view!=null) view.setText(valore);
        }
        if(trisp.equals("L")){
            if(view!=null) view.setText(valore);
        }
        if(trisp.equals("HTML")){
            if(view!=null){ 
                // HTML content is never shown here; the label is only cleared.
                view.setText("");
            }
        }
    }
    /**
     * Restituisce i millisecondi prima dell'aggiornamento dei dati
     * o di attesa della risposta dell'update.
     */
    public long getMillisecondi(String quale){
        long risp = 0;
        // Acquisisce i dati dal DB
        DbConn dbHelper = new DbConn(myActivity);
        db = dbHelper.getWritableDatabase();			
        // millisecondi prima dell'aggiornamento dei dati
        if(quale.equals("BeforeUpdate")){
            // This default of one hour is returned when datiConn has no row for the key. If
            // several rows match, the last one read wins.
            risp = 60*60*1000; // 1 ora
            args = new String[1];
            args[0] = "millisBeforeUpdate";
            //
            // Verifica se è attivo il wi-fi
            WifiManager wifiManager = (WifiManager)myContext.getSystemService(Context.WIFI_SERVICE);
            // When Wi-Fi is enabled, a separate key is read, so Wi-Fi and mobile connections can
            // have different intervals.
            if(wifiManager.isWifiEnabled()) args[0] = "millisBeforeUpdateWiFi";
            //
            query = "SELECT val FROM datiConn WHERE nome = ? ";		
            cursor = db.rawQuery(query, args);
            while(cursor.moveToNext()){
                risp = cursor.getLong(0);
            }
            cursor.close();
        }
        // millisecondi per attendere la risposta dell'update
        if(quale.equals("AttesaRisp")){
            // This default of ten seconds applies when no row exists for the chosen key.
            risp = 10000L; // 10 secondi
            args = new String[1];
            args[0] = "millisAttesaRisp";
            //
            // Verifica se è attivo il wi-fi
            WifiManager wifiManager = (WifiManager)myContext.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager.isWifiEnabled()) args[0] = "millisAttesaRispWiFi";
            //
            query = "SELECT val FROM datiConn WHERE nome = ? ";		
            cursor = db.rawQuery(query, args);		
            while(cursor.moveToNext()){
                risp = cursor.getLong(0);
            }
            cursor.close();
        }
        db.close();
        return risp;
    }

    public boolean isToastLog(){
        // The empty string means the value has not been read yet. If datiConn has no "attivoToast"
        // row, the value stays empty and the database is queried again on every call.
        if (risp_AttivoToast.equals("")) {
            // La prima volta acquisisco il dato dal DB e lo salvo
            // Acquisisce i dati dal DB
            DbConn dbHelper = new DbConn(myActivity);
            db = dbHelper.getWritableDatabase();		
            // Toast-Log del download
            args = new String[1];
            args[0] = "attivoToast";
            cursor = db.rawQuery("SELECT val FROM datiConn WHERE nome = ? ", args);		
            while(cursor.moveToNext()){
                risp_AttivoToast = cursor.getString(0);
            }
            cursor.close();
            db.close();
            //
            return (risp_AttivoToast.equals("SI")); 
        } else {
            return (risp_AttivoToast.equals("SI")); 
        }
    }
    /**
    * Registra la posizione attuale di una ListView
    *  
    **/
    public void setCurrentListViewPosition(String listViewName, int curPosition){
        SQLiteDatabase db;
        DbConn dbHelper;
        String query = "";
        String[] args;
        //
        dbHelper = new DbConn(myActivity);
        db = dbHelper.getWritableDatabase();
        //
        DbTabelle tabelle = new DbTabelle(null);
        // Makes sure the table exists before it is used, so a first call on a new database does
        // not fail.
        tabelle.createTable_curListViewPosition(db, false);
        //
        // Cancella la relazione precedente
        query = "DELETE FROM curListViewPosition WHERE listViewName = ?";
        args = new String[1];
        args[0] = listViewName;
        db.execSQL(query,args);
        //
        // Riscrive la relazione
        query = "INSERT INTO curListViewPosition (listViewName, curPosition) VALUES (?,?)";
        args = new String[2];
        args[0] = listViewName; 
        args[1] = curPosition+""; 
        db.execSQL(query,args);
        //
        db.close(); 
    }
    /**
    * Legge la posizione registrata di una ListView
    *
    **/
    public int getCurrentListViewPosition(String listViewName){
        SQLiteDatabase db;
        DbConn dbHelper;
        String[] args;
        // Returned when no position has been stored for this list name.
        int curPos = 0;
        //
        dbHelper = new DbConn(myActivity);
        db = dbHelper.getReadableDatabase();
        //
        DbTabelle tabelle = new DbTabelle(null);
        tabelle.createTable_curListViewPosition(db, false);
        //
        // Legge la posizione registrata
        query = "SELECT curPosition FROM curListViewPosition WHERE listViewName = ?";
        args = new String[1];
        args[0] = listViewName;
        cursor = db.rawQuery(query, args);
        while(cursor.moveToNext()){
            curPos = cursor.getInt(0);
        }
        cursor.close();
        //
        db.close();
        //
        return curPos;
    }
    /**
     * Restituisce il contatto passato oppure, se null,
     * legge dal DB il contatto corrente.
     */
    public Contatto getContattoCorrente(Contatto contatto){
        // When no current contact matches, rowid stays 0 and a contact is still built and read
        // with that id.
        int rowid = 0;
        //
        if (contatto==null) {
            // Acquisisce i dati dal DB
            DbConn dbHelper = new DbConn(myActivity);
            db = dbHelper.getWritableDatabase();		
            //
            args = new String[0];
            query = "SELECT contatti.rowid FROM curContatto, contatti WHERE contatti.cod = curContatto.current ";
            cursor = db.rawQuery(query, args);
            while(cursor.moveToNext()){
                rowid = cursor.getInt(0);
            }
            cursor.close();
            db.close();
            //
            Contatto corrente = new Contatto(rowid,"","","");
            corrente.leggiContatto(myActivity);
            return corrente;
        } else {
            return contatto;
        }
    }

    /**
     * Restituisce la risp_mod passata oppure, se null,
     * legge dal DB la risp_mod corrente.
     */
    public Risp_mod getRisp_modCorrente(Risp_mod risp_mod){
        // Stays 0 when curRisp_mod is empty. If it has several rows, the last one read is used.
        int rowid = 0;
        //
        if (risp_mod==null) {
            // Acquisisce i dati dal DB
            DbConn dbHelper = new DbConn(myActivity);
            db = dbHelper.getWritableDatabase();		
            //
            args = new String[0];
            query = "SELECT currentId FROM curRisp_mod";
            cursor = db.rawQuery(query, args);
            while(cursor.moveToNext()){
                rowid = cursor.getInt(0);
            }
            cursor.close();
            db.close();
            //
            Risp_mod corrente = new Risp_mod(rowid);
            corrente.leggi(myActivity);
            return corrente;
        } else {
            return risp_mod;
        }
    }
    /**
     * Restituisce il modulo passato oppure, se null,
     * legge dal DB il modulo corrente.
     */
    public Modulo getModuloCorrente(Modulo modulo){
        // Stays 0 when curModulo is empty. If it has several rows, the last one read is used.
        int rowid = 0;
        //
        if (modulo==null) {
            // Acquisisce i dati dal DB
            DbConn dbHelper = new DbConn(myActivity);
            db = dbHelper.getWritableDatabase();		
            //
            args = new String[0];
            query = "SELECT currentId FROM curModulo";
            cursor = db.rawQuery(query, args);
            while(cursor.moveToNext()){
                rowid = cursor.getInt(0);
            }
            cursor.close();
            db.close();
            //
            Modulo corrente = new Modulo(rowid);
            corrente.leggiModulo(myActivity);
            return corrente;
        } else {
            return modulo;
        }
    }
    public int getCurrentZoomLevel(){
        // Returned when no zoom level has been stored.
        int risp = 0;
        // Acquisisce i dati dal DB
        DbConn dbHelper = new DbConn(myActivity);
        db = dbHelper.getWritableDatabase();			
        args = new String[1];
        args[0] = "current_zoom_level";
        query = "SELECT val FROM datiConn WHERE nome = ?";		
        cursor = db.rawQuery(query, args);	
        while(cursor.moveToNext()){
            risp = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return risp;
    }
    /**
     * Scrive l'attuale zoomLevel nel DB
     */
    public int setCurrentZoomLevel(int zoomLevel){
        // Setta lo zoomLevel
        // Acquisisce i dati dal DB
        DbConn dbHelper = new DbConn(myActivity);
        db = dbHelper.getWritableDatabase();		
        // 
        args = new String[1];
        args[0] = "current_zoom_level";
        // Cancella l'elemento
        query = "DELETE FROM datiConn WHERE nome = ? ";
        db.execSQL(query,args);
        // Scrive l'elemento
        args = new String[2];
        // The argument order follows the column list (val, nome), which is the reverse of the
        // DELETE arguments.
        args[0] = ""+zoomLevel;
        args[1] = "current_zoom_level";
        query = "INSERT INTO datiConn (val,nome) VALUES (?,?)";
        db.execSQL(query,args);		
        //
        db.close();
        //
        return zoomLevel;
    }
    /**
     * Scrive la modalità download dinamici nel DB (S/N)
     */
    public void setModeDownloadDinamici(String attivo){
        // Setta la modalita download dinamici 
        // Acquisisce i dati dal DB
        DbConn dbHelper = new DbConn(myActivity);
        db = dbHelper.getWritableDatabase();		
        // 
        if(!attivo.equals("S")) attivo="N"; 
        //
        args = new String[1];
        args[0] = "mode_download_dinamici";
        // Cancella l'elemento
        query = "DELETE FROM datiConn WHERE nome = ? ";
        db.execSQL(query,args);
        // Scrive l'elemento
        args = new String[2];
        args[0] = attivo;
        args[1] = "mode_download_dinamici";
        query = "INSERT INTO datiConn (val,nome) VALUES (?,?)";
        db.execSQL(query,args);		
        //
        db.close();
    }
    /**
     * Legge la modalità download dinamici
     * restituisce S/N
     */
    public String getModeDownloadDinamici(){
        String risp = "";
        // Acquisisce i dati dal DB
        DbConn dbHelper = new DbConn(myActivity);
        db = dbHelper.getWritableDatabase();			
        args = new String[1];
        args[0] = "mode_download_dinamici";
        query = "SELECT val FROM datiConn WHERE nome = ?";		
        cursor = db.rawQuery(query, args);	
        while(cursor.moveToNext()){
            risp = cursor.getString(0);
        }
        cursor.close();
        db.close();
        //
        if(!risp.equals("S")) risp="N";
        //
        return risp;
    }
    /**
     * Scrive l'ID della risp_mod running nel DB
     */
    public void setId_risp_mod_running(int id_risp_mod){
        // Setta l'ID della risp_mod 
        // Acquisisce i dati dal DB
        DbConn dbHelper = new DbConn(myActivity);
        db = dbHelper.getWritableDatabase();		
        // 
        args = new String[1];
        args[0] = "risp_mod_running";
        // Cancella l'elemento
        query = "DELETE FROM datiConn WHERE nome = ? ";
        db.execSQL(query,args);
        // Scrive l'elemento
        args = new String[2];
        // The id is stored as text in the val column and read back with getInt.
        args[0] = ""+id_risp_mod;
        args[1] = "risp_mod_running";
        query = "INSERT INTO datiConn (val,nome) VALUES (?,?)";
        db.execSQL(query,args);		
        //
        db.close();
    }
    /**
     * Legge l'ID della risp_mod running da DatiConn
     */
    public int getId_risp_mod_running(){
        // Returned when no running id has been stored.
        int risp = 0;
        // Acquisisce i dati dal DB
        DbConn dbHelper = new DbConn(myActivity);
        db = dbHelper.getWritableDatabase();			
        args = new String[1];
        args[0] = "risp_mod_running";
        query = "SELECT val FROM datiConn WHERE nome = ?";		
        cursor = db.rawQuery(query, args);	
        while(cursor.moveToNext()){
            risp = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        //
        return risp;
    }
    /**
     *  Restituisce il parametro di swipe richiesto, in pixel,
     *  calcolato in base alla densità dello schermo.
     */
    public int getSwipeParameter(String param){
        // A zero in any of the three fields means the values have not been computed yet, so all
        // three are recomputed together on first use and cached after that.
        if(SWIPE_MIN_DISTANCE==0 || SWIPE_MAX_OFF_PATH==0 || SWIPE_THRESHOLD_VELOCITY==0){
            DisplayMetrics dm = myContext.getResources().getDisplayMetrics();
            // Converts density-independent units to pixels, with 160 dpi as the baseline. At 320
            // dpi the minimum distance is 120 * 320 / 160 = 240 px. Adding 0.5 before the int cast
            // rounds to the nearest pixel instead of truncating.
            SWIPE_MIN_DISTANCE = (int) (120 * dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT + 0.5);//fling min distance in pixels
            SWIPE_MAX_OFF_PATH = (int) (250 * dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT + 0.5);//fling max off path in pixels
            SWIPE_THRESHOLD_VELOCITY = (int) (200 * dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT + 0.5);
        }
        if(param.equals("SWIPE_MIN_DISTANCE")) return SWIPE_MIN_DISTANCE;
        if(param.equals("SWIPE_MAX_OFF_PATH")) return SWIPE_MAX_OFF_PATH;
        if(param.equals("SWIPE_THRESHOLD_VELOCITY")) return SWIPE_THRESHOLD_VELOCITY;
        // An unrecognised parameter name gives 0 rather than an error.
        return 0;
    }
    /**
     * Converte <br> e <p> in a capo e restituisce il testo.
     */
    public static String br2nl(String content) {
        Document document = Jsoup.parse(content);
        // A literal backslash-n marker is inserted because document.text() collapses real
        // whitespace, newlines included. The markers survive that step and are turned into real
        // newlines below.
        document.select("br").append("\\n");
        document.select("p").prepend("\\n\\n");
        String modifHtml = document.text();
        // Replaces the two-character marker, not a newline, so this must run after text() has
        // flattened the document.
        modifHtml = modifHtml.replace("\\n", "\n");
        //
        return modifHtml;
    }
    /**
     * Converte i doppi a capo in <p> e gli a capo in <br>.
     */
    public static String nl2br(String string) {
        // The double newline must be replaced first. Otherwise each "\n" in "\n\n" would become
        // its own <br> and no <p> would ever be produced.
        return string.replace("\n\n","<p>").replace("\n","<br>");
    }
    /**
     * Conta le righe del testo; restituisce almeno righeStandard.
     * @param field
     * @return righeReturned
     */
    public static int contaRighe(String field, int righeStandard) {
        // Concatenating with "" turns a null field into the text "null", so null counts as one
        // line instead of throwing.
        StringReader sr = new StringReader(field+"");
        LineNumberReader lnr = new LineNumberReader(sr);
        //
        int numeroRighe;
        try {
            for (;;)
            {
                String line = lnr.readLine();
                if (line == null) {
                    break;
                }
            }
            // After every line has been read, the line number equals the count of lines read. An
            // empty string gives 0, which the minimum below then raises to righeStandard.
            numeroRighe = lnr.getLineNumber();
            lnr.close();
        } catch (IOException e) {
            // If reading fails, 5 is used before the righeStandard minimum is applied, so the
            // result can still be larger than 5.
            numeroRighe = 5;
        } finally {
            sr.close();
        }
        // 
        if(numeroRighe<righeStandard) numeroRighe = righeStandard;
        //
        return numeroRighe;
    }
    /**
     * Ricava il numero di serie del device
     * (ril.serialnumber, altrimenti Build.SERIAL).
     * @return numero di serie del device.
     */
    public static String getDeviceID() {
        // With this flag false, none of the diagnostic log lines below are written.
        boolean isDbg = false;
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE", "android.os.Build.SERIAL: " + android.os.Build.SERIAL);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE", "android.os.Build.SERIAL: " + android.os.Build.SERIAL);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE RELEASE", android.os.Build.VERSION.RELEASE);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE DEVICE", android.os.Build.DEVICE);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE MODEL", android.os.Build.MODEL);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE PRODUCT", android.os.Build.PRODUCT);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE BRAND", android.os.Build.BRAND);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE DISPLAY", android.os.Build.DISPLAY);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE CPU_ABI", android.os.Build.CPU_ABI);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE CPU_ABI2", android.os.Build.CPU_ABI2);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE UNKNOWN", Build.UNKNOWN);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE HARDWARE", android.os.Build.HARDWARE);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE ID", android.os.Build.ID);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE MANUFACTURER", android.os.Build.MANUFACTURER);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE SERIAL", android.os.Build.SERIAL);
        if(isDbg) Log.i("TUtility::getDeviceID AG-DEVICE USER", android.os.Build.USER);
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE HOST", android.os.Build.HOST);
        //
        String serial = "";
        try
        {
            // android.os.SystemProperties is reached through reflection because it is not part of
            // the public SDK.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // then we can get the desired information:
            serial = (String)get.invoke(c, "ril.serialnumber");
            if(isDbg) Log.i("TAG-DEVICE ril.serialnumber", serial);
        }
        catch (Exception e)
        {
            Log.i("Utility::getDeviceID TAG-DEVICE ril.serialnumber", "Some error occured : " + e.getMessage());
            // Any failure in the lookup falls back to Build.SERIAL.
            serial = Build.SERIAL;
            Log.i("Utility::getDeviceID TAG-DEVICE", "android.os.Build.SERIAL: " + serial);
        }
        // 
        if(isDbg) Log.i("Utility::getDeviceID TAG-DEVICE", "android.os.Build.SERIAL: " + serial);
        //
        return serial;
    }
}
