/*
 * Checks the actions on one downloaded contact. Each test starts the app, runs a full download
 * through Server, then opens a row's context menu or swipes the row, and checks the screen or
 * intent the app starts next. Started screens are not launched by themselves, so each test builds
 * the target activity from the intent that Server.avviata takes off the queue. It calls avviata
 * again later to consume the intent that goes back to the list. The row constants index the
 * children laid out after the download, so they depend on the order and content of the downloaded
 * data.
 */
package it.seldefen.sincontacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 to 9: the contact's details, call, SMS, e-mail and map, from the context menu and swipes. */
@RunWith(RobolectricTestRunner.class)
public class AzioniTest {

	// rows after the download: 0 Bar Centrale (no mail), 2 Rossi / Mario Rossi, 4 Tecnoimport (no phone)
	static final int SENZA_MAIL = 0, ROSSI = 2, SENZA_TEL = 4;


	@Test
	public void anagraficaMostraIDatiDelContatto() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna);
		Server.voce(act, ROSSI, R.string.label_main_cm_anagrafica);
		AnagContattoActivity anag = Robolectric.buildActivity(AnagContattoActivity.class,
				Server.avviata(act, AnagContattoActivity.class)).setup().get();

		// The address block joins code, name, street, postal code with city and province, phone,
		// fax and mail, one per line.
		assertEquals("[C000101]\nRossi Forniture SpA\nVia Roma 10\n20121 Milano MI\nTel. 02 1234567\nFax 02 1234568\n"
				+ "Mail info@rossi.example", Server.testo(anag, R.id.activity_anag_contatto_inputText_indirizzo));
		assertEquals("Mario Rossi", Server.testo(anag, R.id.activity_anag_contatto_inputText_persona));
		assertEquals("Cliente storico \nPagamento a 60 giorni", Server.testo(anag, R.id.activity_anag_contatto_inputText_note));

		Server.bottone(anag).performClick();
		// The button goes back to the list with FLAG_ACTIVITY_CLEAR_TOP, so an existing list
		// activity is brought forward with the screens above it cleared, not stacked again.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, Server.avviata(anag, MainActivity.class).getFlags());
	}

	@Test
	public void telefonaChiedeConfermaEChiama() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna);
		Server.voce(act, ROSSI, R.string.label_main_cm_telefona);
		// The confirmation message is the company name on its own line, followed by the question.
		assertEquals("Rossi Forniture SpA\nConfermi la telefonata?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Server.rispondi(AlertDialog.BUTTON_POSITIVE);

		// PhoneActivity places the call itself: the next intent it starts is ACTION_CALL with the
		// contact's phone as a tel: URI.
		PhoneActivity tel = Robolectric.buildActivity(PhoneActivity.class, Server.avviata(act, PhoneActivity.class)).setup().get();
		Intent chiamata = shadowOf(tel).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		assertEquals("tel:02 1234567", chiamata.getData().toString());
		// Consumes the return to the list that PhoneActivity starts right after the call, so that
		// the next check sees only what the call-state change starts.
		Server.avviata(tel, MainActivity.class);
		// when the call ends the app comes back
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) tel.getSystemService(Context.TELEPHONY_SERVICE);
		// Going from OFFHOOK to IDLE is a call that was answered and then ended; the test expects
		// the list to be started again at that point.
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
		assertEquals(MainActivity.class.getName(), shadowOf(tel).getNextStartedActivity().getComponent().getClassName());

		// a left-to-right swipe on a row asks the same; NO does nothing
		ListView lv = (ListView) act.findViewById(R.id.listViewContatti);
		// The top of the ROSSI child plus 5 pixels falls inside that row; the list was measured
		// and laid out by Server.righe during the menu step.
		float y = lv.getChildAt(ROSSI).getTop() + 5;
		// From x 20 to x 600 is a left-to-right swipe, the gesture that asks for the call.
		Server.swipe(lv::dispatchTouchEvent, 20, 600, y);
		assertEquals("Rossi Forniture SpA\nConfermi la telefonata?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Server.rispondi(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(act).getNextStartedActivity());

		// The SENZA_TEL row has no phone, so only a toast naming the contact appears and nothing
		// is started.
		Server.voce(act, SENZA_TEL, R.string.label_main_cm_telefona);
		assertEquals("Numero di telefono mancante\n[Tecnoimport Srl]", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void smsPrecompilatoEInviato() throws Exception {
		// Registers the SMS service before the app starts, so that SmsManager can split the text
		// when the message is sent.
		servizioSms();
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna);
		Server.voce(act, ROSSI, R.string.label_main_cm_sms);
		SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, Server.avviata(act, SmsActivity.class)).setup().get();
		assertEquals("02 1234567", Server.testo(sms, R.id.activity_sms_editText_phone_nr));
		assertEquals("Buongiorno Mario Rossi", Server.testo(sms, R.id.activity_sms_editText_testoMessaggio));

		Server.bottone(sms).performClick();
		// Even a short text goes through the multipart send, as a single part.
		assertEquals("02 1234567", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(Arrays.asList("Buongiorno Mario Rossi"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
		assertEquals("SMS Sent!", ShadowToast.getTextOfLatestToast());
		Server.avviata(sms, MainActivity.class);

		// a text longer than one SMS goes out in parts
		String lungo = String.join("", Collections.nCopies(12, "Consegna prevista per domani. "));
		((android.widget.EditText) sms.findViewById(R.id.activity_sms_editText_testoMessaggio)).setText(lungo);
		Server.bottone(sms).performClick();
		List<String> parti = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
		// Twelve copies of a 30-character sentence make 360 characters, which the splitter returns
		// as 3 parts. Joining the parts gives back the exact text.
		assertEquals(3, parti.size());
		assertEquals(lungo, String.join("", parti));
		Server.avviata(sms, MainActivity.class);

		// a right-to-left swipe on a row opens the same screen
		ListView lv = (ListView) act.findViewById(R.id.listViewContatti);
		Server.swipe(lv::dispatchTouchEvent, 600, 20, lv.getChildAt(ROSSI).getTop() + 5);
		// The swipe carries the whole contact to SmsActivity as the serializable extra "contatto".
		assertEquals("02 1234567", ((Contatto) Server.avviata(act, SmsActivity.class).getSerializableExtra("contatto")).getTel());
		Server.swipe(lv::dispatchTouchEvent, 600, 20, lv.getChildAt(SENZA_TEL).getTop() + 5);
		// A contact without a phone gives the same toast on a swipe as from the menu, and nothing
		// starts.
		assertEquals("Numero di telefono mancante\n[Tecnoimport Srl]", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void emailApreIlClientDiPosta() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna);
		Server.voce(act, ROSSI, R.string.label_main_cm_email);
		EmailActivity mail = Robolectric.buildActivity(EmailActivity.class, Server.avviata(act, EmailActivity.class)).setup().get();
		assertEquals("info@rossi.example", Server.testo(mail, R.id.activity_email_editText_Address));
		((android.widget.EditText) mail.findViewById(R.id.activity_email_editText_subject)).setText("Ordine 101");

		Server.bottone(mail).performClick();
		Intent scelta = shadowOf(mail).getNextStartedActivity();
		// The mail intent is wrapped in a chooser; the real ACTION_SENDTO intent travels in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, invio.getAction());
		// Subject and body are percent-encoded: the space in "Ordine 101" becomes %20, and the
		// body is the greeting followed by the contact person.
		assertEquals("mailto:info@rossi.example?subject=Ordine%20101&body=Buongiorno%20Mario%20Rossi",
				invio.getData().toString());
		Server.avviata(mail, MainActivity.class);

		// The SENZA_MAIL row has no address, so a toast names it and no screen starts.
		Server.voce(act, SENZA_MAIL, R.string.label_main_cm_email);
		assertEquals("Indirizzo email mancante\n[Bar Centrale]", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void mappaDallaPosizioneAlContatto() throws Exception {
		MainActivity act = Server.avviaEScarica(R.id.action_aggiorna);
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		// Enables GPS with a known last fix, so the route starts from latitude 45.5 and longitude
		// 9.25.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location qui = new Location(LocationManager.GPS_PROVIDER);
		qui.setLatitude(45.5);
		qui.setLongitude(9.25);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, qui);

		// saddr is the device position written as latitude N and longitude E. daddr is the
		// contact's street, city, province and IT, percent-encoded.
		assertEquals("http://maps.google.com/maps?saddr=45.5N,9.25E&daddr=Via%20Roma%2010%20Milano%20MI%20IT", strada(mappa(act)));

		// location off: the settings alert shows and the default position is used
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off, no position is read; the map screen shows the location alert
		// and routes from a fixed default position, not from the 0 coordinates the tracker
		// returns.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		NavigatoreActivity nav = mappa(act);
		assertEquals("Posizione non disponibile", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(strada(nav).startsWith("http://maps.google.com/maps?saddr=45.454591771828746N,9.204483032226562E&"));
		// The positive answer starts the system location-source settings from the map screen.
		Server.rispondi(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(nav).getNextStartedActivity().getAction());
	}

	/** The phone's SMS service, which SmsManager.divideMessage asks for the subscription to use. */
	static void servizioSms() {
		// The proxy answers every ISms call: asBinder returns the binder, methods returning int
		// give 1, methods returning boolean give false, and all others give null.
		Binder binder = new Binder();
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
				(p, m, a) -> m.getName().equals("asBinder") ? binder : m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null);
		// Attaching the proxy as the binder's local interface means a lookup on that binder
		// returns the proxy itself; it is then registered under the service name "isms".
		binder.attachInterface(sms, ISms.class.getName());
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	/**
	 * Opens the map for the ROSSI row from its context menu, and builds the map screen from the
	 * intent the list started.
	 */
	static NavigatoreActivity mappa(MainActivity act) {
		Server.voce(act, ROSSI, R.string.label_main_cm_mappa);
		return Robolectric.buildActivity(NavigatoreActivity.class, Server.avviata(act, NavigatoreActivity.class)).setup().get();
	}

	/** The route the map screen opened, after it put the list back. */
	static String strada(NavigatoreActivity nav) {
		// The route intent is read before the return to the list, since getNextStartedActivity
		// hands out intents in the order they were started.
		Intent strada = shadowOf(nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, strada.getAction());
		Server.avviata(nav, MainActivity.class);
		return strada.getData().toString();
	}
}
