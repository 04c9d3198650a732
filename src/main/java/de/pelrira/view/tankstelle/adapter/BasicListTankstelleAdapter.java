/*
 * Feeds a ListView with petrol station rows built from a TankstelleListe, drawing each row's price
 * sign, special-offer marker, name, address, distance and brand icon. The constructor starts with
 * a list made from the context and configures the Universal Image Loader singleton.
 * onCallBackTankstellenLoaded later swaps in a loaded list and triggers a redraw. getCount,
 * getItem and getItemId all read the current list, and getView recycles rows through a ViewHolder
 * stored as the view tag. Brand icons with a server path load asynchronously through the image
 * loader; others come from a local resource.
 */
package de.pelrira.view.tankstelle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoadingListener;

import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.waehrung.Euro;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.model.tankstelle.graphics.TankpreisMerger;
import de.pelrira.model.tankstelle.serverConnection.TankstelleLoader;
import de.pelrira.view.tankstelle.R;

import java.text.NumberFormat;

public class BasicListTankstelleAdapter extends BaseAdapter implements TankstelleLoader.CallBackExecutableTankstellen  {
	private final static String TAG = BasicListTankstelleAdapter.class.getSimpleName();
	/**
	 * Replaced as a whole by onCallBackTankstellenLoaded; every count, item and id lookup reads
	 * its getListe() at call time.
	 */
	protected TankstelleListe tankstellen;
	private final LayoutInflater layoutInflater;
	
	public ImageLoader imageLoader;
	private DisplayImageOptions options;	
	private Context context;	
	
	public BasicListTankstelleAdapter(Context context) {
		this.tankstellen = new TankstelleListe(context);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		initImageLoader(context);
	}
	
	/**
	 * initialisiert den UniversalImageLoader
	 * @param context
	 */
	private void initImageLoader(Context context){
		//bildlader universial
		
		imageLoader = ImageLoader.getInstance(); // Create singleton
		
		// The memory cache keeps images at most 100 by 100 pixels, HTTP connect and read time out
		// after 5 and 30 seconds, and five threads load in parallel.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.maxImageWidthForMemoryCache(100) // only memory cached
				.maxImageHeightForMemoryCache(100)
				.httpConnectTimeout(5000).httpReadTimeout(30000)
				.threadPoolSize(5)
				.threadPriority(3)				
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // default
				.build();
		
		// Initialize ImageLoader with configuration
		imageLoader.init(config);
		
		// custom options
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.image_preloader) // optional
		.showImageForEmptyUrl(R.drawable.image_preloader)
		.cacheInMemory()
		.cacheOnDisc()
		.build();		

	}
	
	protected Tankstelle getTankstelle(final int position){
		// Casts the raw list element, so the list must hold only Tankstelle objects.
		return (Tankstelle) getItem(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// hole einen Eintrag
		ViewHolder holder;
		
		Tankstelle tankstelle = getTankstelle(position);
		// The sign resource depends on the price range of the whole list, so the merger below is
		// rebuilt for every row with that resource.
		int resIdSchild = tankstelle.getResIdSchildFuerListe(tankstellen.getPreisBereich());

		// Built on each call with this row's sign and the fixed offsets and borders declared
		// below; the field keeps only the last row's merger.
		preisSchildMerger = new TankpreisMerger(this.context.getResources(), resIdSchild, SCHILD_BASE_OFFSET_X, SCHILD_BASE_OFFSET_Y, SCHILD_BORDER_TOP, SCHILD_BORDER_RIGHT);	
			
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a ViewHolder tag. Otherwise the earlier tag is reused, which
		// requires every row to come from this layout.
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.favoriten_details_view, null);

			
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) convertView.findViewById(R.id.name);
			holder.txt_itemDescription = (TextView) convertView.findViewById(R.id.itemDescription);
			holder.txt_itemEntfernung = (TextView) convertView.findViewById(R.id.entfernung);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.photo);
			holder.sonder = (ImageView) convertView.findViewById(R.id.img_sonder);
			
			holder.preis = (ImageView) convertView.findViewById(R.id.preisschild);		
			holder.textBackgroundLayout = (LinearLayout) convertView.findViewById(R.id.textBackgroundLayout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Euro euro = new Euro(tankstelle.getAusgewaehlterPreis());						

		// The third argument is true exactly when the station is closed, passing that state on to
		// the merger.
		Bitmap preisschild = preisSchildMerger.getPreisSchild(euro, false, !tankstelle.isOffen());
		holder.preis.setImageBitmap(preisschild);	
		
		// The offer marker shows only when the station is both on special offer and open.
		if (tankstelle.isSonderangebot() && tankstelle.isOffen()) {
			holder.sonder.setImageResource(R.drawable.sonderangebot_liste);
		} else {
			holder.sonder.setImageResource(R.drawable.none_to_show);
		}
			
		holder.txt_itemName.setText(tankstelle.getName());

		String entfernung;	
		// Thresholds are inclusive: 10 000 m gives "10 km". 9 999 m falls to the tenths branch,
		// rounds to 100, then 10.0, which NumberFormat prints as "10 km " with no decimal.
		int meter = tankstelle.getEntfernungInMeter();

		// Rounded to whole kilometres. For example, 12 999 m shows as "13 km".
		if (meter >= 10000) {
			// Mehr als 10 km?
			entfernung = String.valueOf(Math.round(meter / 1000.0)) + " km";
		} else if (meter >= 1000) {
			// Mehr als 1 km?
			// Muss mit Double gerechnet werden, ansonsten wird immer 0 raus
			// kommen
			NumberFormat nf = NumberFormat.getInstance();
			
			// Rounded to tenths of a kilometre. For example, 2 399 m gives 24, then 2.4, formatted
			// by the default locale (e.g. "2,4 km "). Note the trailing space.
			double doubleMeter = Math.round(meter / 100.0);
			String distanzString = nf.format(doubleMeter / 10);
			entfernung = distanzString + " km ";
		} else {
			// Sonst Meter
			entfernung = String.valueOf(meter) + " m";
		}
		
		String description = tankstelle.getAdresse();

		holder.txt_itemDescription.setText(description);
		holder.txt_itemEntfernung.setText(entfernung);
		
		
		if (tankstelle.isSonderangebot() && tankstelle.isOffen()) {
			holder.sonder.setImageResource(R.drawable.sonderangebot_liste);
		} else {
			holder.sonder.setImageResource(R.drawable.sonderangebot_liste_leer);
		}
		
		int red = Color.parseColor("#CC3300");
		holder.txt_itemName.setTextColor(red);
		
		int black = Color.BLACK;
		holder.txt_itemDescription.setTextColor(black);
		holder.txt_itemEntfernung.setTextColor(black);

		
		// A non-empty brand icon path is turned into a server URL and loaded asynchronously into
		// the recycled ImageView; with an empty path the station's local list icon resource is set
		// instead.
		if (!tankstelle.getMarkeIconUrlPfad().equals("")){
			// The listener callbacks do nothing; the stub drawable from options is shown while
			// loading and for an empty URL.
			this.imageLoader.displayImage(Server.getUrlMarkeIconListe(tankstelle.getMarkeIconUrlPfad()),holder.itemImage, options, new ImageLoadingListener(){
				@Override
				public void onLoadingComplete(){}		
	
				@Override
				public void onLoadingFailed(){}
	
				@Override
				public void onLoadingStarted(){}
			});
		} else {
			holder.itemImage.setImageResource(tankstelle.getMarkeListeIcon());
		}
		
		/*Listenansicht*/
		int offenBottonOverlay = 0xeeffffff;
		int geschlossenBottonOverlay = 0xeed2d2d2;

		
		// Open and closed stations get different background overlays and name colours; these calls
		// run last, so they override the name colour set above.
		if (tankstelle.isOffen()) {
			
			holder.textBackgroundLayout.setBackgroundColor(offenBottonOverlay);
			int offenTextFarbe = -11638745;
			holder.txt_itemName.setTextColor(offenTextFarbe);

		} else {
			holder.textBackgroundLayout.setBackgroundColor(geschlossenBottonOverlay);
			
			int geschlossenTextFarbe = 0xffef1f1f;
			holder.txt_itemName.setTextColor(geschlossenTextFarbe);
		}
		
		return convertView;
	}
	
	  /**
	   * Holds the child views looked up once per inflated row, so recycled rows skip findViewById.
	   */
	  protected static class ViewHolder {
			TextView txt_itemName;
			TextView txt_itemDescription;
			
			TextView txt_itemEntfernung;

			ImageView itemImage;
			ImageView sonder;
			ImageView preis;
			LinearLayout textBackgroundLayout;
	  }
	  
		/**
		 * Hier werden die Preisbilder "urspr. und Symbole" gemerged
		 */
		private TankpreisMerger preisSchildMerger;
		
		/**
		 * Base-Offset für das Preisschild in der Liste
		 */
		private static final int SCHILD_BASE_OFFSET_X = 1;
		/**
		 * These four constants are passed to every TankpreisMerger built in getView as offsets and
		 * borders of the price sign.
		 */
		private static final int SCHILD_BASE_OFFSET_Y = 1 + 4;
		
		private static final int SCHILD_BORDER_TOP = 1;
		private static final int SCHILD_BORDER_RIGHT = 1;
	
	@Override
	public int getCount() {
		return this.tankstellen.getListe().size();
	}

	@Override
	public Object getItem(int position) {
		return this.tankstellen.getListe().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are station ids rather than positions.
		return this.tankstellen.getListe().get(position).getId();
	}

	@Override
	public void onCallBackTankstellenLoaded(TankstelleListe tankstellen) {
		// Swaps in the loaded list and notifies the ListView, which then calls getCount and
		// getView again against the new data.
		this.tankstellen = tankstellen;	
		notifyDataSetChanged();
	}

}
