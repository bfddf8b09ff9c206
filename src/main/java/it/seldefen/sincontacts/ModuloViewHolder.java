package it.seldefen.sincontacts;

import android.widget.TextView;

/* 
 * Classe di utilità che definisce per ciascun item della ListView le singole View
 * ------------------------------ 
*/  
public class ModuloViewHolder  {    
	public String modulo;
	public String famiglia;
	public String contatto;
	
	public TextView tvImg;
	public TextView tvEti;
	public TextView tvVal;

	
} // fine ModuloViewHolder
