/*
 * Activity that only shows the tankstelle_detail_tankevent layout from the
 * de.pelrira.view.tankstelle resource class.
 */
package de.pelrira.app.activities.tankstelle.tankevent;

import android.app.Activity;
import android.os.Bundle;

import de.pelrira.view.tankstelle.R;

public class TankstelleTankEventActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		//assign UI elements
		this.setContentView(R.layout.tankstelle_detail_tankevent);
	}
}
