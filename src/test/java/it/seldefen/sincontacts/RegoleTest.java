/*
 * Checks the helpers the screens use: Utility's label formatting, line-break conversion and line
 * counting, and Contatto's base code and search matching. It also checks DbConn's reset of the
 * settings table and the choice of wait times by Wi-Fi state. Each test builds a bare Activity
 * only to get a Context and a database, and no app screen is involved.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: formatting, text helpers, codes and search, settings table. */
@RunWith(RobolectricTestRunner.class)
public class RegoleTest {

	/**
	 * Returns the text formattaEtichetta put in the view; the same view is reused, so the gravity
	 * read afterwards belongs to the last call.
	 */
	static String formatta(Utility uti, TextView tv, String dati, String trisp, int dec) {
		uti.formattaEtichetta(tv, dati, trisp, dec, "eti");
		return tv.getText().toString();
	}

	@Test
	public void formattaEtichettaSecondoIlTipo() {
		Activity act = Robolectric.setupActivity(Activity.class);
		Utility uti = new Utility(act);
		TextView tv = new TextView(act);

		assertEquals("Buon pagatore", formatta(uti, tv, "Buon pagatore", "S", 2));
		assertEquals(Gravity.LEFT, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Type N groups thousands, keeps the given decimals and aligns right: 1234.5 with 2
		// decimals gives "1,234.50".
		assertEquals("1,234.50", formatta(uti, tv, "1234.5", "N", 2));
		assertEquals(Gravity.RIGHT, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The comma and the space inside "12, 500.3" are ignored, so it reads as 12500.3 and, with
		// 3 decimals, gives "12,500.300".
		assertEquals("12,500.300", formatta(uti, tv, "12, 500.3", "N", 3));
		// An empty or null number shows as zero with the requested decimals.
		assertEquals("0.00", formatta(uti, tv, "", "N", 2));
		assertEquals("0.00", formatta(uti, tv, null, "N", 2));
		// The HTML type leaves the label text empty.
		assertEquals("", formatta(uti, tv, "<p>html</p>", "HTML", 0));
		// A null type falls back to plain text.
		assertEquals("testo", formatta(uti, tv, "testo", null, 2));
	}

	@Test
	public void convertiEContaRighe() {
		assertEquals("a \nb", Utility.br2nl("a<br>b"));
		// The replace removes any space that may follow the paragraph breaks, so only the breaks
		// themselves are checked.
		assertEquals("\n\nuno \ndue", Utility.br2nl("<p>uno<br/>due</p>").replace("\n\n ", "\n\n"));
		assertEquals("uno<p>due<br>tre", Utility.nl2br("uno\n\ndue\ntre"));
		// The result is the larger of the text's line count and the given minimum: 3 lines beat 2,
		// while 2 lines lose to 5.
		assertEquals(3, Utility.contaRighe("a\nb\nc", 2));
		assertEquals(5, Utility.contaRighe("a\nb", 5));
		assertEquals(5, Utility.contaRighe("", 5));
		// A null text still counts as one line when the minimum is 0.
		assertEquals(1, Utility.contaRighe(null, 0));
	}

	@Test
	public void codiceBaseERicerca() {
		// The base code is the first five characters, and shorter codes are kept whole.
		assertEquals("C0001", Contatto.valorizzaCodBase("C000101"));
		assertEquals("C0002", Contatto.valorizzaCodBase("C0002"));
		assertEquals("AB", Contatto.valorizzaCodBase("AB"));

		Contatto c = new Contatto(1, " Rossi SpA ", "Milano", "Mario Bianchi");
		// The search data is name, city and person, trimmed, lowercased and joined by single
		// spaces.
		assertEquals("rossi spa milano mario bianchi", c.getSearchData());
		assertTrue(c.matchSearch("spa mil"));
		assertTrue(c.matchSearch("bianchi"));
		// The query is matched against the lowercase data as given, so "Rossi" fails, while "spa
		// mil" matches across the name and the city.
		assertFalse(c.matchSearch("Rossi"));
		assertFalse(c.matchSearch("torino"));
	}

	@Test
	public void resetDatiConnTieneIValoriEAggiungeSoloIMancanti() {
		Activity act = Robolectric.setupActivity(Activity.class);
		DbConn conn = new DbConn(act);
		SQLiteDatabase db = conn.getWritableDatabase();
		db.execSQL("UPDATE datiConn SET val = 'agente1' WHERE nome = 'ute'");
		db.execSQL("UPDATE datiConn SET val = '' WHERE nome IN ('pwd', 'url')");
		db.execSQL("UPDATE datiConn SET val = '5' WHERE nome = 'nr_soggetti'");
		db.execSQL("DELETE FROM datiConn WHERE nome = 'deviceMsg'");

		// Called twice: the last check shows that no setting name ends up stored more than once.
		conn.resetTable_datiConn(db);
		conn.resetTable_datiConn(db);
		db.close();

		// Values already set stay. The blank pwd and url get their placeholders back, and the
		// deleted deviceMsg returns with its default.
		assertEquals(Arrays.asList("agente1", "pwd-da-definire", "url-da-definire", "5", "Missing", "1.0"), Arrays.asList(
				Server.datiConn(act, "ute"), Server.datiConn(act, "pwd"), Server.datiConn(act, "url"),
				Server.datiConn(act, "nr_soggetti"), Server.datiConn(act, "deviceMsg"), Server.datiConn(act, "mobile_rel_app")));
		assertEquals(Arrays.asList("1"), Server.query(act, "SELECT COUNT(*) FROM datiConn GROUP BY nome ORDER BY 1 DESC LIMIT 1"));
	}

	@Test
	public void millisecondiSecondoWiFiOPredefiniti() {
		Activity act = Robolectric.setupActivity(Activity.class);
		Utility uti = new Utility(act);
		Server.sql(act, "UPDATE datiConn SET val = '1000' WHERE nome = 'millisBeforeUpdate'");
		Server.sql(act, "UPDATE datiConn SET val = '2000' WHERE nome = 'millisBeforeUpdateWiFi'");
		Server.sql(act, "UPDATE datiConn SET val = '3000' WHERE nome = 'millisAttesaRisp'");
		Server.sql(act, "UPDATE datiConn SET val = '4000' WHERE nome = 'millisAttesaRispWiFi'");
		WifiManager wifi = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// With Wi-Fi off the plain rows are read; with Wi-Fi on the rows ending in WiFi are read.
		wifi.setWifiEnabled(false);
		assertEquals(1000, uti.getMillisecondi("BeforeUpdate"));
		assertEquals(3000, uti.getMillisecondi("AttesaRisp"));
		wifi.setWifiEnabled(true);
		assertEquals(2000, uti.getMillisecondi("BeforeUpdate"));
		assertEquals(4000, uti.getMillisecondi("AttesaRisp"));

		// With the millis rows gone, the built-in defaults apply: one hour before an update and
		// 10000 ms of wait for a reply.
		Server.sql(act, "DELETE FROM datiConn WHERE nome LIKE 'millis%'");
		assertEquals(60 * 60 * 1000, uti.getMillisecondi("BeforeUpdate"));
		assertEquals(10000, uti.getMillisecondi("AttesaRisp"));
	}
}
