package it.seldefen.sincontacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the server stand-in (stubs/SinContactsSrv.java) on a free port of this machine,
 * points the app's settings at it, and drives the app as a user does (menu, long press, swipe).
 */
class Server {

	static Process process;
	static int porta;

	/**
	 * Synchronized, so two callers never start two processes.
	 */
	static synchronized String url() throws Exception {
		if (process == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				porta = s.getLocalPort();
			}
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			process = new ProcessBuilder(java, "stubs/SinContactsSrv.java", "" + porta, "stubs")
					.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// It waits up to 30 s for the port to accept, polling every 100 ms; after that the
			// last connect error is thrown.
			long fine = System.currentTimeMillis() + 30000;
			while (true) {
				try (Socket s = new Socket("127.0.0.1", porta)) {
					break;
				} catch (Exception e) {
					if (System.currentTimeMillis() > fine) throw e;
					Thread.sleep(100);
				}
			}
		}
		// The address has no scheme, in the form stored in the url setting.
		return "127.0.0.1:" + porta;
	}

	/** Stores ute, pwd and url as SettingsActivity does. */
	static void impostazioni(Context ctx, String ute, String pwd, String url) {
		// The rows must already exist, because UPDATE adds none.
		sql(ctx, "UPDATE datiConn SET val = ? WHERE nome = ?", ute, "ute");
		sql(ctx, "UPDATE datiConn SET val = ? WHERE nome = ?", pwd, "pwd");
		sql(ctx, "UPDATE datiConn SET val = ? WHERE nome = ?", url, "url");
	}

	/** Starts the app, points it at the stand-in and runs a download menu entry to its end. */
	static MainActivity avviaEScarica(int voceMenu) throws Exception {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		impostazioni(act, "agente1", "segreta1", url());
		shadowOf(act).clickMenuItem(voceMenu);
		// An empty title marks the end of the download.
		attendi(() -> act.getTitle().length() == 0);
		return act;
	}

	/** Runs the main looper until the condition holds (background downloads post to it). */
	static void attendi(BooleanSupplier fatto) throws InterruptedException {
		// Background work posts to the main looper, which Robolectric runs only when idled. This
		// polls every 20 ms for up to 20 s.
		long fine = System.currentTimeMillis() + 20000;
		while (!fatto.getAsBoolean()) {
			if (System.currentTimeMillis() > fine) throw new AssertionError("timeout");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void sql(Context ctx, String sql, String... args) {
		// A fresh connection is closed after each statement, so the app's own connections see the
		// change.
		SQLiteDatabase db = new DbConn(ctx).getWritableDatabase();
		db.execSQL(sql, args);
		db.close();
	}

	/** The first column of a query, one string a row. */
	static List<String> query(Context ctx, String sql, String... args) {
		SQLiteDatabase db = new DbConn(ctx).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		List<String> l = new ArrayList<>();
		while (c.moveToNext()) l.add(c.getString(0));
		c.close();
		db.close();
		return l;
	}

	static String datiConn(Context ctx, String nome) {
		// get(0) throws when the name has no row.
		return query(ctx, "SELECT val FROM datiConn WHERE nome = ?", nome).get(0);
	}

	/** The texts of the given views in each shown row of a list, joined by " | ". */
	static List<String> righe(ListView lv, int... ids) {
		// Measuring to 1000 x 3000 px creates a child for every row that fits, so getChildAt(i) is
		// row i while the whole list fits from the top.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1000, 3000);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			StringBuilder r = new StringBuilder();
			for (int id : ids)
				r.append(r.length() > 0 ? " | " : "").append(((TextView) lv.getChildAt(i).findViewById(id)).getText());
			l.add(r.toString());
		}
		return l;
	}

	/** Long press on a contact row: the context menu's entry titles, in order, and the menu. */
	static List<String> vociMenu(MainActivity act, int riga, AlertDialog[] menu) {
		ListView lv = (ListView) act.findViewById(R.id.listViewContatti);
		// The list is laid out so the row child exists before the long press.
		righe(lv, R.id.textView_row_rag);
		lv.getChildAt(riga).performLongClick();
		// The context menu shows as an AlertDialog whose list items are MenuItems.
		menu[0] = ShadowAlertDialog.getLatestAlertDialog();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < menu[0].getListView().getAdapter().getCount(); i++)
			l.add(((MenuItem) menu[0].getListView().getAdapter().getItem(i)).getTitle().toString());
		return l;
	}

	static List<String> vociMenu(MainActivity act, int riga) {
		AlertDialog[] menu = new AlertDialog[1];
		List<String> l = vociMenu(act, riga, menu);
		// This variant only reads the entries and then closes the menu.
		menu[0].dismiss();
		return l;
	}

	/** Long press on a contact row, then the context menu entry with that title. */
	static void voce(MainActivity act, int riga, int titolo) {
		AlertDialog[] menu = new AlertDialog[1];
		// Entries are found by their localized title, and a missing one fails instead of clicking
		// another.
		int i = vociMenu(act, riga, menu).indexOf(act.getString(titolo));
		if (i < 0) throw new AssertionError("no entry " + act.getString(titolo));
		shadowOf(menu[0]).clickOnItem(i);
	}

	/** A button of the latest alert dialog, as the user taps it. */
	static void rispondi(int bottone) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
		// Idling runs the work the click posted before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the activity started last, checked to be of that class. */
	static Intent avviata(Activity act, Class<?> classe) {
		// This takes the intent off the queue, so a second call sees the next one.
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(classe.getName(), i.getComponent().getClassName());
		return i;
	}

	static String testo(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The only button of a form screen. */
	static Button bottone(Activity act) {
		// It returns the first Button found, depth first, or null when there is none.
		return trova((ViewGroup) act.findViewById(android.R.id.content));
	}

	static Button trova(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof Button) return (Button) g.getChildAt(i);
			if (g.getChildAt(i) instanceof ViewGroup) {
				Button b = trova((ViewGroup) g.getChildAt(i));
				if (b != null) return b;
			}
		}
		return null;
	}

	/** A fast horizontal swipe at height y, sent as touch events. */
	static void swipe(Consumer<MotionEvent> destinatario, float daX, float aX, float y) {
		// All three events share the down time t and are 20 ms apart, with the move at the
		// midpoint.
		long t = SystemClock.uptimeMillis();
		destinatario.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, daX, y, 0));
		destinatario.accept(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (daX + aX) / 2, y, 0));
		destinatario.accept(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, aX, y, 0));
	}

	static void swipe(Activity act, float daX, float aX) {
		swipe(act::onTouchEvent, daX, aX, 200);
	}
}
