package it.seldefen.sincontacts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app as Android would, launching MainActivity. Prints the title
 * and the rows of the contact list and saves a screenshot in target/avvio.png.
 * Run alone with: mvn -q test -Dtest=Avvio (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Avvio {

	@Test
	public void avvia() throws Exception {
		// setup() runs the activity through create, start and resume and makes it visible, so the
		// decor view has a size.
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = act.getWindow().getDecorView();
		// The size follows the @Config qualifiers: 360 x 640 dp at xhdpi (2x) gives a 720 x 1280
		// pixel window.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode is what lets draw put real pixels into the bitmap.
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory.
		File png = new File("target/avvio.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Schermata: " + png.getAbsolutePath());
		System.out.println("Titolo: " + act.getTitle());
		for (String riga : Server.righe((ListView) act.findViewById(R.id.listViewContatti),
				R.id.textView_row_rag, R.id.textView_row_cit, R.id.textView_row_persona))
			System.out.println("  " + riga);
	}
}
