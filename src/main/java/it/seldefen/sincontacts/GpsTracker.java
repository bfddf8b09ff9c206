/*
 * Reads the device's last known position once, when the object is built: the GPS provider first,
 * then the network provider only if GPS gave nothing. The constructor fills the fields that the
 * getters read, so the position is never refreshed afterwards, and a fresh reading needs a new
 * instance. canGetLocation tells only whether a provider was enabled at construction, not whether
 * a position was found. showSettingsAlert offers the system location settings through the same
 * context.
 */
package it.seldefen.sincontacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Posizione del dispositivo: l'ultima posizione nota del GPS o della rete.
 * Senza posizione latitudine e longitudine valgono 0.
 */
public class GpsTracker {

	Context myContext;
	LocationManager locationManager;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	/**
	 * Stays null when no provider is enabled, when neither provider has a last fix, or when the
	 * permission is refused; the getters then return 0.
	 */
	Location location;

	public GpsTracker(Context context) {
		this.myContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		try {
			if (isGPSEnabled)
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The network provider is asked only as a fallback, so a GPS fix, when there is one,
			// is used even if a network fix exists.
			if (location == null && isNetworkEnabled)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// permesso di localizzazione non concesso: nessuna posizione
			location = null;
		}
	}

	public boolean canGetLocation() {
		return isGPSEnabled || isNetworkEnabled;
	}

	public double getLatitude() {
		return (location == null) ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return (location == null) ? 0 : location.getLongitude();
	}

	/**
	 * Propone di aprire le impostazioni di localizzazione; Annulla chiude soltanto.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(myContext);
		dialog.setTitle(R.string.label_gps_titolo);
		dialog.setMessage(R.string.label_gps_messaggio);
		dialog.setPositiveButton(R.string.label_gps_impostazioni, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface inDialog, int which) {
				myContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		dialog.setNegativeButton(R.string.label_gps_annulla, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface inDialog, int which) {
				inDialog.cancel();
			}
		});
		dialog.show();
	}

}
