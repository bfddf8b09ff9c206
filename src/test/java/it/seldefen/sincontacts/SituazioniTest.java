package it.seldefen.sincontacts;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11 and 12: the situazioni screens, on the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class SituazioniTest {

	static final int ROSSI = 2; // row of C000101, Rossi Forniture SpA / Mario Rossi

	static SituazioniContattoActivity situazioni(MainActivity act, int riga) {
		Server.voce(act, riga, R.string.label_main_cm_situazioni);
		return Robolectric.buildActivity(SituazioniContattoActivity.class, shadowOf(act).getNextStartedActivity())
				.setup().get();
	}

	static List<String> moduli(SituazioniContattoActivity sit) {
		List<String> l = new ArrayList<>();
		ListView lv = (ListView) sit.findViewById(R.id.listViewModuli);
		List<String> testi = Server.righe(lv, R.id.textView_row_eti, R.id.textView_row_val);
		for (int i = 0; i < testi.size(); i++)
			l.add(testi.get(i) + (lv.getChildAt(i).findViewById(R.id.textView_row_img).getVisibility() == View.VISIBLE ? " »" : ""));
		return l;
	}

	static List<String> risposte(android.app.Activity zoom) {
		return Server.righe((ListView) zoom.findViewById(R.id.listViewModuliZoom), R.id.textView_zoom_eti,
				R.id.textView_zoom_val, R.id.textView_zoom_img);
	}

	static Intent tocca(android.app.Activity act, int lista, int riga) {
		ListView lv = (ListView) act.findViewById(lista);
		Server.righe(lv);
		lv.performItemClick(lv.getChildAt(riga), riga, riga);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertNull("one screen a tap", shadowOf(act).getNextStartedActivity());
		return i;
	}

	static String html(android.app.Activity act) {
		return shadowOf((WebView) act.findViewById(R.id.webWiewID)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void situazioniMostraIModuliDelTipoConLeRisposteFormattate() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna_con_dinamici);
		assertEquals(Arrays.asList("Anagrafica", "Situazioni", "Telefona", "Email", "SMS", "Mappa"), Server.vociMenu(act, ROSSI));
		assertEquals(Arrays.asList("Anagrafica", "Telefona", "Email", "SMS", "Mappa"), Server.vociMenu(act, 3));

		SituazioniContattoActivity sit = situazioni(act, ROSSI);

		assertEquals("Rossi Forniture SpA", sit.getTitle());
		assertEquals(Arrays.asList("Fatturato anno | 1,234,567.50", "Scaduto | 12,500.30", "Note commerciali | Buon pagatore",
				"Scheda cliente | ", "Ordini aperti | Importo »", "Dettaglio ordini | 1,200"), moduli(sit));
		assertEquals(Arrays.asList("Acquistato anno | 45,200.75", "Scheda fornitore | "), moduli(situazioni(act, 4)));
		assertEquals("no empty answers added", "15", Server.query(act, "SELECT COUNT(*) FROM risp_mod").get(0));
	}

	@Test
	public void toccareUnModuloApreZoomOHtml() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna_con_dinamici);
		SituazioniContattoActivity sit = situazioni(act, ROSSI);

		Intent i = tocca(sit, R.id.listViewModuli, 3);
		assertEquals(SituazioniHtmlActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("<h3>Rossi Forniture SpA</h3><p>Fido: 50.000 euro</p>",
				html(Robolectric.buildActivity(SituazioniHtmlActivity.class, i).setup().get()));

		i = tocca(sit, R.id.listViewModuli, 4);
		SituazioniZoomActivity zoom = Robolectric.buildActivity(SituazioniZoomActivity.class, i).setup().get();
		assertEquals(Arrays.asList("Ordine | Importo | »", "Ord. 101 del 2026-11-02 | 4,500.00 | »",
				"Ord. 102 del 2026-11-20 | 780.40 | »", "Condizioni di consegna |  | »"), risposte(zoom));
		ListView lv = (ListView) zoom.findViewById(R.id.listViewModuliZoom);
		assertEquals(android.graphics.Color.GRAY,
				((android.graphics.drawable.ColorDrawable) lv.getChildAt(0).getBackground()).getColor());
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE), Arrays.asList(
				lv.getChildAt(0).findViewById(R.id.textView_zoom_img).getVisibility(),
				lv.getChildAt(1).findViewById(R.id.textView_zoom_img).getVisibility(),
				lv.getChildAt(2).findViewById(R.id.textView_zoom_img).getVisibility(),
				lv.getChildAt(3).findViewById(R.id.textView_zoom_img).getVisibility()));
	}

	@Test
	public void livelliDiZoomHtmlSuEIndietro() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna_con_dinamici);
		SituazioniContattoActivity sit = situazioni(act, ROSSI);
		SituazioniZoomActivity zoom = Robolectric.buildActivity(SituazioniZoomActivity.class,
				tocca(sit, R.id.listViewModuli, 4)).setup().get();

		Intent i = tocca(zoom, R.id.listViewModuliZoom, 3);
		assertEquals("<p>Consegna entro 30 giorni</p>",
				html(Robolectric.buildActivity(SituazioniHtml_Z1Activity.class, i).setup().get()));

		SituazioniZoomActivity2 zoom2 = Robolectric.buildActivity(SituazioniZoomActivity2.class,
				tocca(zoom, R.id.listViewModuliZoom, 1)).setup().get();
		assertEquals(Arrays.asList("Ord. 101 del 2026-11-02 | 4,500.00 | »", "Viti 4x40 (pz) | 1,200 | »",
				"Bulloni M8 (euro) | 3,300.00 | »", "Scheda ordine 101 |  | »"), risposte(zoom2));
		i = tocca(zoom2, R.id.listViewModuliZoom, 3);
		SituazioniHtml_Z2Activity html2 = Robolectric.buildActivity(SituazioniHtml_Z2Activity.class, i).setup().get();
		assertEquals("<p>Ordine 101: consegna parziale</p>", html(html2));

		// Up goes to the parent screen, which finds its contact and module again
		assertTrue(shadowOf(html2).clickMenuItem(android.R.id.home));
		shadowOf(zoom2).clickMenuItem(android.R.id.home);
		i = shadowOf(zoom2).getNextStartedActivity();
		assertEquals(SituazioniZoomActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, risposte(Robolectric.buildActivity(SituazioniZoomActivity.class, i).setup().get()).size());
		shadowOf(zoom).clickMenuItem(android.R.id.home);
		i = shadowOf(zoom).getNextStartedActivity();
		assertEquals(SituazioniContattoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(6, moduli(Robolectric.buildActivity(SituazioniContattoActivity.class, i).setup().get()).size());

		// a left-to-right swipe on a zoom list returns to the situazioni list
		ListView lv = (ListView) zoom2.findViewById(R.id.listViewModuliZoom);
		Server.swipe(lv::dispatchTouchEvent, 20, 600, 30);
		assertEquals(SituazioniContattoActivity.class.getName(),
				shadowOf(zoom2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void risposteScaduteSiChiedonoUnaVoltaPerFamiglia() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna_con_dinamici);
		List<Runnable> richieste = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(richieste::add);

		// fresh answers: nothing is asked
		moduli(situazioni(act, ROSSI));
		assertEquals(0, richieste.size());

		// stale answers: one request for each of the families VEN, ORD and DET
		Server.sql(act, "UPDATE risp_mod SET rispUtime = 0, rispUask = 0");
		moduli(situazioni(act, ROSSI));
		assertEquals(3, richieste.size());
		assertEquals(Arrays.asList("1"), Server.query(act,
				"SELECT COUNT(DISTINCT rispUask) FROM risp_mod WHERE rispCod = 'C0001' AND rispFam = 'VEN'"));
		assertEquals("0", Server.query(act, "SELECT MAX(rispUask) FROM risp_mod WHERE rispCod = 'C0002'").get(0));

		// while those requests wait for their answer, a new screen asks nothing more
		moduli(situazioni(act, ROSSI));
		assertEquals(3, richieste.size());
	}
}
