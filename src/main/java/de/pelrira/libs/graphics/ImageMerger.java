/*
 * Composites bitmaps into one transparent ARGB_8888 image. initMergedImage sizes a fresh bitmap
 * and binds a canvas to it, then each mergeImage call draws another bitmap at a pixel offset on
 * top of what is already there. initMergedImage must run first, because the bitmap and canvas stay
 * null until then.
 */
package de.pelrira.libs.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ImageMerger {
 
    private static String TAG = ImageMerger.class.getSimpleName();
    
    private Bitmap mergedImage;   
    private Canvas comboImage;
    private int width, height;
    
    protected Resources resources;
    
    /**
     * Protected, so instances come from subclasses, which reach the Resources through the field.
     */
    protected ImageMerger(final Resources res) {
    	this.resources = res;
    }
 
    
    /**
     * creates a new transparent bitmap of the given size and a canvas drawing into it
     */
    protected void initMergedImage(final int width, final int height) {
    	this.width = width;
    	this.height = height;
    	mergedImage = getClearBitmap();
    	comboImage = new Canvas(mergedImage);
    	
    }

    
    /**
     * never be null clear bitmap
     */
    private Bitmap getClearBitmap() {
    	return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    
    
    protected void clearImage() {
    	comboImage.restoreToCount(1);
    }
    
    
    protected void mergeImage(final Bitmap putInto, final int offsetX, final int offsetY) {
    	Paint paint = new Paint();
    	paint.setARGB(255, 255, 0, 0);
        comboImage.drawBitmap(putInto, offsetX, offsetY, paint);
    }

    
    /**
     * Returns the live bitmap, so later merges still change the image a caller already holds.
     */
    protected Bitmap getMergedImage() {
        return mergedImage;
    }

    
}
