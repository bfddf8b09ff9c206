/*
 * Runs the download menu entries against the local HTTP server that Server starts, and checks what
 * ends up in the database and in the datiConn settings table. statoDopoAggiorna drives the failing
 * cases. It inserts one contact, taps the update entry, waits until last_status_aggiornamento
 * leaves "n/a", checks that the contact is still there, and returns the status text. The status
 * text tells the three failures apart: no connection, a reply without data, and a wrong password.
 */
package it.seldefen.sincontacts;

import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the downloads from the server, and the errors DownloadData tells apart. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void aggiornaScaricaContattiEDatiDiInfo() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna);

		// Two downloaded contacts share the same company name, so it shows twice.
		assertEquals(Arrays.asList("Bar Centrale", "Rossi Forniture SpA", "Rossi Forniture SpA", "Studio Gialli",
				"Tecnoimport Srl"), Server.righe((ListView) act.findViewById(R.id.listViewContatti), R.id.textView_row_rag));
		// The plain update loads the eight form modules but no answers; answers come only with the
		// dynamic entry.
		assertEquals("8", Server.query(act, "SELECT COUNT(*) FROM moduli").get(0));
		assertEquals("0", Server.query(act, "SELECT COUNT(*) FROM risp_mod").get(0));
		// 3600000 ms is one hour.
		assertEquals("3600000", Server.datiConn(act, "millisBeforeUpdate"));

		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("5", Server.testo(info, R.id.activity_info_inputText_soggetti));
		assertEquals("5", Server.testo(info, R.id.activity_info_inputText_contatti));
		// The last-download time is written as year-month-day hours:minutes.
		assertTrue(Server.testo(info, R.id.activity_info_inputText_datial).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(Server.testo(info, R.id.activity_info_inputText_last_status).startsWith("OK - "));
	}

	@Test
	public void aggiornaConDinamiciScaricaLeRisposteDiOgniFamiglia() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna_con_dinamici);

		// An empty title marks the end of the download, the same condition avviaEScarica waits
		// for.
		assertEquals("", act.getTitle().toString());
		assertEquals("0", Server.query(act, "SELECT COUNT(*) FROM pending_situazioni").get(0));
		// Each answer set has a distinct code, subject type and family; five of them hold 15 rows
		// in all.
		assertEquals(Arrays.asList("C0001 C DET", "C0001 C ORD", "C0001 C VEN", "C0002 C VEN", "F0003 F ACQ"),
				Server.query(act, "SELECT DISTINCT rispCod || ' ' || rispTsog || ' ' || rispFam FROM risp_mod ORDER BY 1"));
		assertEquals("15", Server.query(act, "SELECT COUNT(*) FROM risp_mod").get(0));
	}

	@Test
	public void senzaRispostaDelServer() throws Exception {
		int chiusa;
		// Binding port 0 and closing the socket at once leaves a free port that nothing listens
		// on, so the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			chiusa = s.getLocalPort();
		}
		assertEquals("Ricevuti 0 dati", statoDopoAggiorna("agente1", "segreta1", "127.0.0.1:" + chiusa));
	}

	@Test
	public void rispostaSenzaRisp() throws Exception {
		// Answers every path with 200 and the two-byte body "{}", the exact length declared in
		// sendResponseHeaders.
		HttpServer vuoto = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		vuoto.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		vuoto.start();
		try {
			assertTrue(statoDopoAggiorna("agente1", "segreta1", "127.0.0.1:" + vuoto.getAddress().getPort())
					.startsWith("No data received - "));
		} finally {
			vuoto.stop(0);
		}
	}

	@Test
	public void passwordErrataNonCaricaNulla() throws Exception {
		assertTrue(statoDopoAggiorna("agente1", "sbagliata", Server.url()).startsWith("No formatting data - "));
	}

	static String statoDopoAggiorna(String ute, String pwd, String url) throws Exception {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		Server.impostazioni(act, ute, pwd, url);
		// Inserted after the settings and before the tap, so the count check shows that a failed
		// download removes nothing.
		ContattiTest.contatto("1", "Gia' presente", "Roma", "Ugo");
		shadowOf(act).clickMenuItem(R.id.action_aggiorna);
		// "n/a" is the status before any download; any other value means this attempt has
		// finished.
		Server.attendi(() -> !Server.datiConn(act, "last_status_aggiornamento").equals("n/a"));
		// the contacts already there stay
		assertEquals("1", Server.query(act, "SELECT COUNT(*) FROM contatti").get(0));
		return Server.datiConn(act, "last_status_aggiornamento");
	}
}
