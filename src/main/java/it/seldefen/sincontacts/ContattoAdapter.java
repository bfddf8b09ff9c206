package it.seldefen.sincontacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter della lista contatti: ogni riga (row_item) mostra ragione sociale, citta' e persona.
 */
public class ContattoAdapter extends ArrayAdapter<Contatto> {

	// INIT
	public ContattoAdapter(Context cont, int textViewResourceId, List<Contatto> objects) {
		super(cont, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// recupera il singolo contatto (dalla List) passato come riga per la ListView
		Contatto c = getItem(position);

		// Rows are recycled: a row inflated once comes back as convertView, so all three texts are
		// set on every call or a reused row would keep the previous contact's values.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout_* attributes on the root of row_item are not applied
			// to the row.
			convertView = inflater.inflate(R.layout.row_item, null);
		}

		((TextView) convertView.findViewById(R.id.textView_row_rag)).setText(c.getRag());
		((TextView) convertView.findViewById(R.id.textView_row_cit)).setText(c.getCit());
		((TextView) convertView.findViewById(R.id.textView_row_persona)).setText(c.getPersona());

		return convertView;
	}

} // fine classe
