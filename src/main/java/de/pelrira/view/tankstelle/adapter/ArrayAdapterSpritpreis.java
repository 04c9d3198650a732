/*
 * Typed ArrayAdapter over SpritPreis items that just passes its layout resource, text view id and
 * list on to the Android ArrayAdapter constructor.
 */
package de.pelrira.view.tankstelle.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.pelrira.model.tankstelle.SpritPreis;

import java.util.List;

public class ArrayAdapterSpritpreis extends ArrayAdapter<SpritPreis> {
	
	public ArrayAdapterSpritpreis(Context context, int resource, int textViewResourceId, List<SpritPreis> objects) {
		super(context, resource, textViewResourceId, objects);
	}

}
