/*
 * Shows a modal confirmation dialog with a warning icon and two buttons, running the caller's
 * positive or negative Runnable when its button is pressed; either Runnable may be null, and then
 * that button only closes the dialog.
 */
package it.seldefen.sincontacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/* Utility Alert */
public class Alert
{

        public final static void confirm(Activity activity, 
        								String titolo, 
        								String messaggio, 
        								String azioneConferma, 
        								String azioneNega, 
        								final Runnable r,
        								final Runnable u )
        {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(titolo);
            dialog.setMessage(messaggio);
            // Not cancelable, so the back key or an outside tap cannot close it; the user has to
            // choose one of the two buttons.
            dialog.setCancelable(false);
            dialog.setPositiveButton(azioneConferma, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface inDialog, int from) {
                	if (r != null)	r.run();
                }
            });

            dialog.setNegativeButton(azioneNega, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface inDialog, int from) {
                    if (u != null)	u.run();                	
                }
            });
            
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.show();
           }
}
