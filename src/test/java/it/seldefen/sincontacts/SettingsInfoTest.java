package it.seldefen.sincontacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13, 14 and 15: settings, info, and the swipe back to the list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest {

	static EditText campo(Activity act, int id) {
		return (EditText) act.findViewById(id);
	}

	@Test
	public void impostazioniMostraESalvaDopoConferma() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class,
				Server.avviata(main, SettingsActivity.class)).setup().get();
		assertEquals("utente-da-definire", Server.testo(set, R.id.activity_settings_inputText_utente));
		assertEquals("pwd-da-definire", Server.testo(set, R.id.activity_settings_inputText_pwd));
		assertEquals("url-da-definire", Server.testo(set, R.id.activity_settings_inputText_url));
		assertEquals("Missing", Server.testo(set, R.id.activity_settings_inputText_licenza));
		assertEquals(Color.RED, campo(set, R.id.activity_settings_inputText_licenza).getCurrentTextColor());
		assertEquals(Color.RED, campo(set, R.id.activity_settings_inputText_IDdevice).getCurrentTextColor());

		campo(set, R.id.activity_settings_inputText_utente).setText("agente1");
		campo(set, R.id.activity_settings_inputText_pwd).setText("segreta1");
		campo(set, R.id.activity_settings_inputText_url).setText(Server.url());
		Server.bottone(set).performClick();
		assertEquals("Confermi il salvataggio dei dati?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Server.rispondi(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("utente-da-definire", Server.datiConn(set, "ute"));
		assertNull(shadowOf(set).getNextStartedActivity());

		Server.bottone(set).performClick();
		Server.rispondi(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("agente1", "segreta1", Server.url()), Arrays.asList(Server.datiConn(set, "ute"),
				Server.datiConn(set, "pwd"), Server.datiConn(set, "url")));
		Server.avviata(set, MainActivity.class);

		// the stored values reach the server: the download works, and the refused licence stays red
		shadowOf(main).clickMenuItem(R.id.action_aggiorna);
		Server.attendi(() -> main.getTitle().length() == 0);
		assertEquals(5, ((ListView) main.findViewById(R.id.listViewContatti)).getCount());
		set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Licenza non attiva per il dispositivo [" + Utility.getDeviceID() + "]",
				Server.testo(set, R.id.activity_settings_inputText_licenza));
		assertEquals(Color.RED, campo(set, R.id.activity_settings_inputText_licenza).getCurrentTextColor());

		Server.sql(set, "UPDATE datiConn SET val = 'OK' WHERE nome = 'deviceMsg'");
		set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(Color.GREEN, campo(set, R.id.activity_settings_inputText_IDdevice).getCurrentTextColor());
	}

	@Test
	public void infoMostraRilascioEChiude() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_main_info);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
				Server.avviata(main, InfoActivity.class)).setup().get();
		assertEquals("0", Server.testo(info, R.id.activity_info_inputText_soggetti));
		assertEquals("n/a", Server.testo(info, R.id.activity_info_inputText_last_status));
		assertEquals("1.0", Server.testo(info, R.id.activity_info_inputText_release));

		// the server's release differs once downloaded
		Server.avviaEScarica(R.id.action_aggiorna);
		info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("1.0 aggiornabile a [1.1]", Server.testo(info, R.id.activity_info_inputText_release));

		Server.bottone(info).performClick();
		Server.avviata(info, MainActivity.class);
		shadowOf(info).clickMenuItem(android.R.id.home);
		Server.avviata(info, MainActivity.class);
	}

	@Test
	public void loSwipeVersoDestraTornaAllaLista() throws Exception {
		MainActivity main = Server.avviaEScarica(R.id.action_aggiorna_con_dinamici);
		Contatto rossi = (Contatto) ((ListView) main.findViewById(R.id.listViewContatti)).getItemAtPosition(AzioniTest.ROSSI);
		rossi.leggiContatto(main);
		android.content.Intent conContatto = new android.content.Intent().putExtra("contatto", rossi);
		Activity[] schermi = {
				Robolectric.buildActivity(AnagContattoActivity.class, conContatto).setup().get(),
				Robolectric.buildActivity(SmsActivity.class, conContatto).setup().get(),
				Robolectric.buildActivity(EmailActivity.class, conContatto).setup().get(),
				Robolectric.buildActivity(SettingsActivity.class).setup().get(),
				Robolectric.buildActivity(InfoActivity.class).setup().get()};
		for (Activity schermo : schermi) {
			Server.swipe(schermo, 300, 20);
			assertNull(schermo.getLocalClassName(), shadowOf(schermo).getNextStartedActivity());
			Server.swipe(schermo, 20, 300);
			assertEquals(schermo.getLocalClassName(), MainActivity.class.getName(),
					shadowOf(schermo).getNextStartedActivity().getComponent().getClassName());
		}

		SituazioniContattoActivity sit = SituazioniTest.situazioni(main, AzioniTest.ROSSI);
		ListView lv = (ListView) sit.findViewById(R.id.listViewModuli);
		Server.righe(lv);
		Server.swipe(lv::dispatchTouchEvent, 20, 300, 30);
		Server.avviata(sit, MainActivity.class);
	}
}
