/*
 * Adds a favourite star to each station row. getView lets the base class build and fill the row,
 * then makes the star visible and sets it on or off depending on whether the Favoriten set
 * contains the station's id. The set starts from the context and can be replaced through
 * setFavoriten.
 */
package de.pelrira.view.tankstelle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.view.tankstelle.R;

public class FavoritenTankstelleAdapter extends BasicListTankstelleAdapter{
	private final static String TAG = FavoritenTankstelleAdapter.class.getSimpleName();
	private Favoriten favoriten;	
	
	public FavoritenTankstelleAdapter(Context context) {
		super(context);
		this.favoriten = new Favoriten(context);
	}	
	
	public void setFavoriten(Favoriten favoriten){
		this.favoriten = favoriten;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// hole einen Eintrag
		convertView = super.getView(position, convertView, parent);
		Tankstelle tankstelle = this.getTankstelle(position);
		
		ImageView favorit = (ImageView) convertView.findViewById(R.id.imgViewFavorit);
		// Made visible on every row this adapter draws.
		favorit.setVisibility(View.VISIBLE);
		
		repaintFavorit(tankstelle, convertView);			
				
		return convertView;
	}
	
	/**
	 * Setzt das Favoriten-Symbol passend zum Favoritenstatus der Tankstelle.
	 */
	public void repaintFavorit(Tankstelle tankstelle, View view)
	{
		ImageView favorit = (ImageView) view.findViewById(R.id.imgViewFavorit);
		
		// Looked up by station id on each call, so calling this again on a row already shown
		// reflects the current favourites.
		if (favoriten.contains(tankstelle.getId())) {
			favorit.setImageResource(R.drawable.ic_favorit_on);
		} else {
			favorit.setImageResource(R.drawable.ic_favorit_off);
		}
	}	
}
