/*
 * Renders a fuel price sign as a bitmap. The constructor decodes a background image plus digit,
 * separator and minus images from resources, and sizes the merged image to the background.
 * getPreisSchild then clears the image and places the background. It lays out one image per
 * character of the formatted price from left to right, then adds a special-offer badge and a
 * darkening overlay when asked. Offsets and margins are stored in dp and converted to pixels with
 * the display metrics each time they are used.
 */
package de.pelrira.model.tankstelle.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import de.pelrira.libs.graphics.ImageMerger;
import de.pelrira.libs.waehrung.Euro;
import de.pelrira.model.tankstelle.R;

import java.text.NumberFormat;

public class TankpreisMerger extends ImageMerger {
	private static String TAG = TankpreisMerger.class.getSimpleName();
	/**
	 * Placeholder shown when the station is dark or the amount is null. The separator in it sets
	 * komma, so the first three minus signs get the large image and the last one the small image,
	 * like the digits of a real price.
	 */
	public static final String NO_PRICE = "-.---";
	
	// Anzeigen
	private Bitmap[] anzeigeDigits = new Bitmap[10];
	/**
	 * Smaller digit images, indexed by digit value, used only for the third decimal place.
	 */
	private Bitmap[] anzeigeDigitsKlein = new Bitmap[10];
	private Bitmap digitKomma;
	private Bitmap digitMinus;
	private Bitmap digitMinusKlein;
	private Bitmap dunkelOverlay;
	private Bitmap sonderangebot;
	
	
	private Bitmap schild;
	
	/**
	 * All base offsets and margins are in dp and become pixels via TypedValue.applyDimension when
	 * used.
	 */
	private int baseOffsetX;
	private int baseOffsetY;
	private int preisOffsetX;
	private int preisOffsetY;
	private int baseRandSchildRight;
	private int baseRandSchildTop;
	
	
	
	public TankpreisMerger(Resources resources, int resourceIdBackground, int baseOffsetX, int baseOffsetY, int baseRandSchildRight, int baseRandSchildTop){
		// basic size definition
		super(resources);
		
		// positionen im schild
		this.baseOffsetX = baseOffsetX;
		this.baseOffsetY = baseOffsetY;
		// Digits start 3 dp right of and below the base offset, which is where the dark overlay
		// goes.
		preisOffsetX = baseOffsetX+3;
		preisOffsetY = baseOffsetY+3;
		
		this.baseRandSchildRight = baseRandSchildRight;
		this.baseRandSchildTop = baseRandSchildTop;
		
		// The background must be decoded before initMergedImage, because its pixel size becomes
		// the size of the merged image.
		schild = BitmapFactory.decodeResource(resources, resourceIdBackground);
		initMergedImage(schild.getWidth(),schild.getHeight());
		
		this.setAnzeigeDigits();
		this.setAnzeigeSpecials();
		
	}
	
	private void setAnzeigeSpecials() {
		this.sonderangebot = BitmapFactory.decodeResource(resources, R.drawable.sonderangebot);
	}

	private void setAnzeigeDigits(){
		
		// Bitmaps einlesen
		digitKomma = BitmapFactory.decodeResource(resources, R.drawable.digi_komma);
		digitMinus = BitmapFactory.decodeResource(resources, R.drawable.digi_minus);
		digitMinusKlein = BitmapFactory.decodeResource(resources, R.drawable.digi_minus_s);
		
		anzeigeDigits[0] = BitmapFactory.decodeResource(resources, R.drawable.digi_0);
		anzeigeDigits[1] = BitmapFactory.decodeResource(resources, R.drawable.digi_1);
		anzeigeDigits[2] = BitmapFactory.decodeResource(resources, R.drawable.digi_2);
		anzeigeDigits[3] = BitmapFactory.decodeResource(resources, R.drawable.digi_3);
		anzeigeDigits[4] = BitmapFactory.decodeResource(resources, R.drawable.digi_4);
		anzeigeDigits[5] = BitmapFactory.decodeResource(resources, R.drawable.digi_5);
		anzeigeDigits[6] = BitmapFactory.decodeResource(resources, R.drawable.digi_6);
		anzeigeDigits[7] = BitmapFactory.decodeResource(resources, R.drawable.digi_7);
		anzeigeDigits[8] = BitmapFactory.decodeResource(resources, R.drawable.digi_8);
		anzeigeDigits[9] = BitmapFactory.decodeResource(resources, R.drawable.digi_9);
		
		anzeigeDigitsKlein[0] = BitmapFactory.decodeResource(resources, R.drawable.digi_0s);
		anzeigeDigitsKlein[1] = BitmapFactory.decodeResource(resources, R.drawable.digi_1s);
		anzeigeDigitsKlein[2] = BitmapFactory.decodeResource(resources, R.drawable.digi_2s);
		anzeigeDigitsKlein[3] = BitmapFactory.decodeResource(resources, R.drawable.digi_3s);
		anzeigeDigitsKlein[4] = BitmapFactory.decodeResource(resources, R.drawable.digi_4s);
		anzeigeDigitsKlein[5] = BitmapFactory.decodeResource(resources, R.drawable.digi_5s);
		anzeigeDigitsKlein[6] = BitmapFactory.decodeResource(resources, R.drawable.digi_6s);
		anzeigeDigitsKlein[7] = BitmapFactory.decodeResource(resources, R.drawable.digi_7s);
		anzeigeDigitsKlein[8] = BitmapFactory.decodeResource(resources, R.drawable.digi_8s);
		anzeigeDigitsKlein[9] = BitmapFactory.decodeResource(resources, R.drawable.digi_9s);
		
		dunkelOverlay = BitmapFactory.decodeResource(resources, R.drawable.schild_closed);
		
	}
	
	private void mergeSonderangebot(){
		float tempRandSchildRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseRandSchildRight, resources.getDisplayMetrics());
		float tempRandSchildTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseRandSchildTop, resources.getDisplayMetrics());
		
		// The x position is the scaled background width minus the scaled badge width minus the
		// right margin, so the badge ends that margin away from the right edge. For example, a 200
		// px sign, a 40 px badge and a 5 dp margin at density 2 give 200 - 40 - 10 = 150.
		int offsetX = Math.round(schild.getScaledWidth(resources.getDisplayMetrics()) - sonderangebot.getScaledWidth(resources.getDisplayMetrics()) - tempRandSchildRight);
		int offsetY = Math.round(tempRandSchildTop);
		mergeImage(sonderangebot, offsetX, offsetY);
	}
	
	private void mergeDunkelOverlay(){
		float tempOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseOffsetX, resources.getDisplayMetrics());
		float tempOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseOffsetY, resources.getDisplayMetrics());
		// The overlay uses the base offset rather than preisOffset, so it starts 3 dp up and left
		// of the first digit.
		int offsetX = Math.round(tempOffsetX);
		int offsetY = Math.round(tempOffsetY);
		mergeImage(dunkelOverlay, offsetX, offsetY);
	}
	
	public Bitmap getPreisSchild(Euro preis, boolean isSonderangebot, boolean isDark){
		// Alle digits in einem Bitmap zusammenführen
		float tempOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, preisOffsetX, resources.getDisplayMetrics());
		float tempOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, preisOffsetY, resources.getDisplayMetrics());
		// Start pixel for the first character. For example, preisOffsetX of 8 dp at density 1.5
		// gives 12 px.
		int offsetX = Math.round(tempOffsetX);
		int offsetY = Math.round(tempOffsetY);
		
		// String aufbereiten
		// Wenn der Tankstelle geschlossen ist, wird die Anzeige verdunkelt
		String preisanzeige;
		// A dark sign ignores the price entirely and shows the placeholder.
		if (isDark){ 
			preisanzeige = NO_PRICE;
		} else {
			// this is crucial, to display numbers with Komma 
			NumberFormat nf = NumberFormat.getInstance();
			// getInstance uses the default locale, so the separator may be ',' or '.'; the loop
			// accepts both. The minimum of three fraction digits pads the value, so 1.45 becomes
			// "1,450" in a German locale.
			nf.setMinimumFractionDigits(3);
			Double tempPreis = preis.getAmount();
			
			if (tempPreis == null){
				preisanzeige = NO_PRICE;
			} else {
				preisanzeige = nf.format(tempPreis);
			}
		}
		
		// Reset first so nothing from an earlier call remains. The background is placed before any
		// digit.
		clearImage();
		mergeImage(schild, 0, 0);
		Bitmap onDigit=null;
		String stringDigit;
		// 999 means no separator seen yet, so no earlier position can match komma+3 and every
		// minus before it is large.
		int komma = 999;
		
		// Trace for "1,459": '1' gives a large 1; ',' gives the separator and sets komma to 1; '4'
		// and '5' are large; at i=4, which is komma+3, the 9 is small.
		for (int i=0; i<preisanzeige.length();i++){
			stringDigit = preisanzeige.substring(i,i+1);
			if (stringDigit.equals(".") || stringDigit.equals(",")){
				onDigit = digitKomma;
				komma = i;
			} else if (stringDigit.equals("-") && i < (komma+3) ){
				onDigit = digitMinus;
			} else if (i==(komma+3) && stringDigit.equals("-")) {
				// Minus klein (dritte Nachkommastelle)
				onDigit = digitMinusKlein;
				
			} else {
				// Only digits reach this branch. Any other character makes Integer.valueOf throw
				// NumberFormatException, which is not caught here.
				int tempInt = Integer.valueOf(stringDigit);
				if (i==(komma+3)) {
					onDigit = anzeigeDigitsKlein[tempInt];
				} else {
					onDigit = anzeigeDigits[tempInt];
					
				}
				
			}
			// Anzeigen zusammenführen
			mergeImage(onDigit, offsetX, offsetY);
			// Advance by the pixel width of the image just placed, so the narrow separator takes
			// less space than a digit.
			offsetX+=onDigit.getWidth();
			
		}
		
		// if it was a sonderangebot
		if (isSonderangebot){
			mergeSonderangebot();
		}
		// if the station tankstelle is closed
		if (isDark){
			mergeDunkelOverlay();
		}
		
		return getMergedImage(); 
		
	}

}
