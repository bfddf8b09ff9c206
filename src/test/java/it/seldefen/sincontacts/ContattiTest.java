/*
 * Checks the contact list and its search on MainActivity, with rows written straight into the
 * contatti table before the activity starts. contatto inserts one row that has only code, name,
 * city and person set, with type 'C'. The search text and its length are static fields of
 * MainActivity, so azzeraRicerca clears them after each test; otherwise one test's filter would
 * carry into the next.
 */
package it.seldefen.sincontacts;

import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Jobs 1 and 2: the contact list and its search. */
@RunWith(RobolectricTestRunner.class)
public class ContattiTest {

	/**
	 * The three row views that Server.righe reads, joined as "name | city | person".
	 */
	static final int[] CAMPI = {R.id.textView_row_rag, R.id.textView_row_cit, R.id.textView_row_persona};

	static void contatto(String cod, String rag, String cit, String persona) {
		Server.sql(RuntimeEnvironment.getApplication(),
				"INSERT INTO contatti (cod, rag, ind, cap, cit, pro, naz, tel, fax, mail, note, tipo, codBase, persona) "
						+ "VALUES (?, ?, '', '', ?, '', '', '', '', '', '', 'C', '', ?)", cod, rag, cit, persona);
	}

	@After
	public void azzeraRicerca() {
		MainActivity.txtSearch = "";
		MainActivity.searchLength = 0;
	}

	@Test
	public void laListaMostraIContattiPerRagioneCittaPersona() {
		contatto("3", "Rossi", "Torino", "Anna");
		contatto("1", "Bianchi", "Roma", "Ugo");
		contatto("2", "Rossi", "Milano", "Zeno");
		contatto("4", "Rossi", "Milano", "Bea");

		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Rows sort by name, then city, then person: the three Rossi rows put Milano before Torino
		// and, within Milano, Bea before Zeno. The insert codes play no part in the order.
		assertEquals(Arrays.asList("Bianchi | Roma | Ugo", "Rossi | Milano | Bea", "Rossi | Milano | Zeno",
				"Rossi | Torino | Anna"), Server.righe((ListView) act.findViewById(R.id.listViewContatti), CAMPI));
	}

	@Test
	public void laRicercaFiltraDaTreCaratteriETieneIlTesto() {
		contatto("1", "Bianchi Srl", "Roma", "Ugo Neri");
		contatto("2", "Rossi SpA", "Milano", "Anna Verdi");
		contatto("3", "Verdi & C", "Torino", "Luca Bassi");
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.listViewContatti);
		EditText ricerca = (EditText) act.findViewById(R.id.inputText_ricerca);

		// The search ignores case and surrounding spaces, and it matches the person as well as the
		// name.
		ricerca.setText("  VERDI ");
		assertEquals(Arrays.asList("Rossi SpA | Milano | Anna Verdi", "Verdi & C | Torino | Luca Bassi"),
				Server.righe(lv, CAMPI));
		ricerca.setText("mil");
		assertEquals(Arrays.asList("Rossi SpA | Milano | Anna Verdi"), Server.righe(lv, CAMPI));
		// Two characters do not filter: all three rows stay.
		ricerca.setText("ve");
		assertEquals(3, Server.righe(lv, CAMPI).size());

		// the search text outlives the activity and filters the next start
		ricerca.setText("bianchi");
		// The text typed before is still in the static field, so the new activity fills the box
		// with it and starts already filtered.
		MainActivity dopo = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("bianchi", Server.testo(dopo, R.id.inputText_ricerca));
		assertEquals(Arrays.asList("Bianchi Srl | Roma | Ugo Neri"),
				Server.righe((ListView) dopo.findViewById(R.id.listViewContatti), CAMPI));
	}
}
