package de.pelrira.model;

import com.google.android.gms.maps.model.LatLng;

import de.pelrira.model.tankstelle.TankstelleListe;

import java.util.TimerTask;

/**
 * Verwaltet periodisches Nachladen von POIs.
 * Ist die Position zu weit von den Tankstellen des Darstellungsbereichs entfernt,
 * wird die Callback Funktion zum Nachladen aufgerufen.
 */
public class PositionBasedLoadingTimerTask extends TimerTask {
	
	//Ist-Situation:
	LatLng position;
	
	// momentaner Darstellungsbereich
	TankstelleListe.PositionBox box;
	
	//Klasse, die diesen Interface bedient und nötige Methoden enthält:
	private CallBack callBack;
		
	//Konstruktor
	public PositionBasedLoadingTimerTask(LatLng pPosition, TankstelleListe.PositionBox pBox, CallBack pCallBack) {
		// Position and box are fixed per task. Each run checks the same position again, so a new
		// position needs a new task.
		this.position = pPosition; 
		this.box = pBox;
		this.callBack = pCallBack;
	}
	
	
	@Override
	public void run() {
		
		// Runs on the Timer's background thread, and executeLoad is called there as well, not on
		// the UI thread.
		boolean isLoadActionNeeded = box.isPositionTooFarAwayFromTankstellen(position);	
		if (isLoadActionNeeded) {
			callBack.executeLoad(position);
		}
	}
	

	public interface CallBack {
		public void executeLoad(LatLng pPosition);
	}
	
}
