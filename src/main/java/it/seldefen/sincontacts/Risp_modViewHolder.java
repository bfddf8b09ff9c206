package it.seldefen.sincontacts;

import android.widget.TextView;

/* 
 * Classe di utilità che definisce per ciascun item della ListView le singole View
 * ------------------------------ 
*/  
public class Risp_modViewHolder  {
	
	public String zoom;
	public String hoZoom;
	public String modZoom; 
	 
	public int dec;
	public String trisp;
	public String dati;
	
		public TextView tvEti;
		public TextView tvVal;
		public TextView tvImg;
	
} // fine Risp_modViewHolder
