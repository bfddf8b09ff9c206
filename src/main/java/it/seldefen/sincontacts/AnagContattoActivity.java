/*
 * Displays the full record of one contact, received in the launching Intent as a Contatto under
 * the key "contatto", by filling text fields with the address block, the contact person and the
 * notes. Touches that no view consumes go to an AnagContattoGestureListener, whose horizontal
 * flings may show toasts or go back to MainActivity. The close button also returns to
 * MainActivity, clearing the activities above it.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

public class AnagContattoActivity extends SherlockActivity {
	
	Context myContext;
	Activity myActivity;
	Contatto cont;
	AnagContattoGestureListener gestureListener;

	@Override 
	protected void onStart() { 
		super.onStart(); 
	    setupActionBar(); 
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anag_contatto);
		
		myActivity = this;
		myContext = getApplicationContext();
		
		// The extra must hold tel, fax, mail, persona and note as non-null strings, since equals
		// is called on each of them below.
		cont = (Contatto)getIntent().getSerializableExtra("contatto");
		
 		StringBuilder indirizzo = new StringBuilder();
 		
 		indirizzo.append("["+cont.getCod() + "]"); indirizzo.append('\n');
 		indirizzo.append(cont.getRag()); indirizzo.append('\n');
 		indirizzo.append(cont.getInd()); indirizzo.append('\n');
 		indirizzo.append(cont.getCap()); indirizzo.append(' ');
 		indirizzo.append(cont.getCit()); indirizzo.append(' ');
 		indirizzo.append(cont.getPro());

 		// There are four fixed lines: code, name, street, then postcode, city and province
 		// together. Each non-empty phone, fax or mail adds one line, so with only phone and mail
 		// set the field gets 6 lines.
 		int intRighe = 4;
 		
 		if (!cont.getTel().equals("")) {
 			indirizzo.append('\n'); 
 			indirizzo.append(getString(R.string.label_anagContatto_tel) + " " + cont.getTel()); 
 			intRighe++;
 		}
 		if (!cont.getFax().equals("")) {
   			indirizzo.append('\n');
   			indirizzo.append(getString(R.string.label_anagContatto_fax) + " " + cont.getFax());
   			intRighe++;
 		}
 		if (!cont.getMail().equals("")) {
   			indirizzo.append('\n');
   			indirizzo.append(getString(R.string.label_anagContatto_mail) + " " + cont.getMail()); 
   			intRighe++;
 		}
 		
 		EditText et = (EditText) this.findViewById(R.id.activity_anag_contatto_inputText_indirizzo);
 		et.setText(indirizzo.toString());
		et.setLines(intRighe);
 		
 		if (!cont.getPersona().equals("")){
 	 		et = (EditText) this.findViewById(R.id.activity_anag_contatto_inputText_persona);
 	 		et.setText(cont.getPersona());  			
 		}

 		if (!cont.getNote().equals("")){
 	 		et = (EditText) this.findViewById(R.id.activity_anag_contatto_inputText_note);
 	 		String note = Utility.br2nl(cont.getNote());
			int rows = et.getLineCount();
			et.setLines(rows);
 			// The count from Utility.contaRighe with argument 5 replaces the line count set just
 			// above, so this value decides the field height.
 			int maxRighe = Utility.contaRighe(note,5);
			et.setLines(maxRighe);
			et.setText(note); 
		}

		gestureListener = new AnagContattoGestureListener(myContext);
		gestureListener.setStartParam(myActivity);
 		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The shown onTouch ignores its View argument, so a null from getCurrentFocus does no
		// harm; events the detector does not handle get the default handling.
		if (gestureListener.onTouch(getCurrentFocus(), event)==true) 
		    return true;
		else
		    return super.onTouchEvent(event);
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	} 

	/** Called when the user clicks close button */
	public void AnagContattoActivity_Close(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		// If a MainActivity is already in the task, it is reused and the activities stacked above
		// it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


}
