/*
 * Keeps an in-memory list of remembered stations, each an id with a description, and stores it in
 * a named file through Dateizugriff as one "id#description" line per entry. Subclasses supply the
 * file name; load() must run before stored entries are visible, because a new instance starts
 * empty. Every method that really alters the list sets isChanged, and save() writes only when that
 * flag is set, then clears it. The id and description arrays share their indexes, and the
 * "inclusive none" variants shift all entries by one to make room for a placeholder at index 0.
 */
package de.pelrira.model.tankstelle;

import android.content.Context;
import android.util.Log;

import de.pelrira.libs.filesystem.Dateizugriff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//
public abstract class GemerkteTankstellen {

	//
	private static final String TAG = GemerkteTankstellen.class.getSimpleName();

	//
	protected final String dateiName;

	//
	private Dateizugriff datei;

	//
	private List<Gemerkt> gemerkte;

	//
	private boolean isChanged;

	//
	protected GemerkteTankstellen(final Context context, final String dateiName) {
		this.dateiName = dateiName;
		init(context);
	}

	//
	private void init(final Context context) {
		// Entries are read only by load(), so until then the list is empty.
		this.datei = new Dateizugriff(context);
		this.gemerkte = new ArrayList<Gemerkt>();
		this.isChanged = false;
	}

	//
	public void clearGemerkte() {
		// Marking the change makes the next save() write the emptied list.
		this.isChanged = true;
		this.gemerkte.clear();
	}

	//
	protected int sizeOfGemerkte() {
		return this.gemerkte.size();
	}

	// ------------------------------------------------------

	//
	public void add(final int id, final String bezeichnung) {
		// No duplicate check here; Favoriten calls contains first before delegating.
		this.gemerkte.add(new Gemerkt(id, bezeichnung));
		this.isChanged = true;
	}

	//
	public boolean contains(final int id) {
		for (final Gemerkt gemerkt : this.gemerkte) {
			if (gemerkt.id == id) {
				return true;
			}
		}
		return false;
	}

	//
	public void remove(final int id) {
		// Only the first entry with this id is removed, and the flag is set only when one was
		// found.
		for (int i = 0; i < this.gemerkte.size(); i++) {
			if (this.gemerkte.get(i).id == id) {
				this.gemerkte.remove(i);
				this.isChanged = true;
				break;
			}
		}
	}

	/**
	 * Entfernt das erste Element in der Liste<br>
	 * Wenn die Liste keine Gemerkten enthaelt, dann wird <b>nichts</b> entfernt!
	 */
	protected void removeFirst() {
		if (this.gemerkte.size() > 0) {
			this.gemerkte.remove(0);
		}
	}

	// Wandelt jede nicht leere Zeile in ein Gemerkt um und haengt es an die Liste an
	private void convertToGemerkt(final String[] daten) {
		for (final String line : daten) {

			// Null and empty lines, such as a trailing blank line in the file, produce no entry.
			if (line != null && !line.equals("")) {
				final Gemerkt gemerkt = new Gemerkt(line);
				this.gemerkte.add(gemerkt);
			}

		}
	}

	/**
	 * Liest die GemerkteTankstellen ein<br>
	 * Wenn keine gespeichert sind, dann wird eine <b>leere Liste</b> angelegt
	 */
	public void load() {
		// The list is replaced rather than cleared, so a list obtained earlier through getGemerkte
		// keeps its old entries.
		this.gemerkte = new ArrayList<Gemerkt>();
		final String[] daten = this.datei.load(this.dateiName);
		if (daten != null) {
			convertToGemerkt(daten);
		}
		// The list now matches the file, so there is nothing to save.
		this.isChanged = false;
	}

	//
	public void save() {
		// Without changes since the last load or save, the file is not written.
		if (this.isChanged) {
			saveGemerkte();
			this.isChanged = false;
		}
	}

	// Schreibt die Gemerkten zeilenweise in die Datei
	private void saveGemerkte() {
		final List<String> gemerkte;
		//
		gemerkte = new ArrayList<String>();
		//
		for (final Gemerkt gemerkt : this.gemerkte) {
			//
			gemerkte.add(gemerkt.toString());
		}
		// Each line comes from Gemerkt.toString, e.g. id 12 with description "Aral Nord" becomes
		// "12#Aral Nord".
		this.datei.save(this.dateiName, gemerkte);
	}

	// --------------------------------------------------

	// nutzt die offset Parameter: Bsp setzt Element[1] auf 42
	private void fillIds(final CharSequence[] ids, final int offset) {
		// The array must hold size plus offset slots; with ids 7 and 9 and offset 1, slot 1 gets
		// "7" and slot 2 gets "9".
		if (this.gemerkte.size() > 0) {
			for (int i = 0; i < this.gemerkte.size(); i++) {
				ids[i + offset] = String.valueOf(this.gemerkte.get(i).id);
			}
		} else {
			return;
		}
	}

	public CharSequence[] getIdList() {
		final CharSequence[] ids = new CharSequence[this.gemerkte.size()];
		fillIds(ids, 0);
		return ids;
	}

	public CharSequence[] getIdListInlcusiveNone() {
		final CharSequence[] ids = new CharSequence[this.gemerkte.size() + 1];
		//
		ids[0] = "NONE";
		fillIds(ids, 1);
		return ids;
	}

	public String getIdsAsString() {
		String ids;
		// An empty list yields an empty string.
		if (this.getIdList().length == 0) {
			ids = "";
		} else {
			// Arrays.toString gives "[7, 9]", and removing spaces and brackets leaves "7,9".
			ids = Arrays.toString(this.getIdList()).replace(" ", "").replace("[", "").replace("]", "");
			Log.i(TAG, "ids : " + ids);
		}
		return ids;
	}

	// ---------------------------------------------------------------------

	//
	public void fillBezeichnung(final CharSequence[] bezeichnung, final int offset) {
		for (int i = 0; i < this.gemerkte.size(); i++) {
			// String.valueOf turns a null description into the text "null".
			bezeichnung[i + offset] = String.valueOf(this.gemerkte.get(i).bezeichnung);
		}
	}

	//
	public CharSequence[] getBezeichnungList() {
		final CharSequence[] bezeichnung = new CharSequence[this.gemerkte.size()];
		fillBezeichnung(bezeichnung, 0);
		return bezeichnung;
	}

	//
	public CharSequence[] getBezeichnungListInclusiveNone() {
		final CharSequence[] bezeichnung = new CharSequence[this.gemerkte.size() + 1];
		// This "keiner" placeholder lines up with the "NONE" entry of the id list, so a selected
		// index means the same in both arrays.
		bezeichnung[0] = "keiner";
		fillBezeichnung(bezeichnung, 1);
		return bezeichnung;
	}

	// ---------------------------------------------------------------------

	// Ueberschreibt die Liste mit dem uebergebenen
	public void setGemerkte(final List<Tankstelle> tankstellen) {
		// All earlier entries are dropped, and each station contributes its id and one-line name
		// and address.
		this.isChanged = true;
		this.gemerkte = new ArrayList<Gemerkt>();
		//
		for (final Tankstelle tanke : tankstellen) {
			this.gemerkte.add(new Gemerkt(tanke.getId(), tanke.getNameUndAdresseEinzeilig()));
		}
	}

	//
	private Gemerkt get(final int id) {
		//
		for (final Gemerkt gemerkt : this.gemerkte) {
			if (gemerkt.id == id) {
				return gemerkt;
			}
		}
		// Null means no entry has this id.
		return null;
	}

	// Erneuert die Bezeichnungen der uebergebenen Tankstellen
	public void updateGemerkte(final List<Tankstelle> tankstellen) {
		for (final Tankstelle tanke : tankstellen) {
			final Gemerkt gemerkt = get(tanke.getId());
			// Stations that are not remembered are ignored, and the flag is set only when a
			// description actually differs.
			if (gemerkt != null && !gemerkt.bezeichnung.equals(tanke.getNameUndAdresseEinzeilig())) {
				//
				gemerkt.bezeichnung = tanke.getNameUndAdresseEinzeilig();
				this.isChanged = true;
			}
		}
	}

	//
	public List<Gemerkt> getGemerkte() {
		// This is the live list, so changes made through it do not set isChanged.
		return this.gemerkte;
	}

	// Fuegt nur die hinzu, welche noch nicht enthalten sind
	public void addGemerkte(final List<Gemerkt> neue) {
		//
		for (final Gemerkt neu : neue) {
			//
			if (!contains(neu.id)) {
				// Because contains checks the growing list, a repeated id within neue is also
				// added only once.
				this.gemerkte.add(neu);
				this.isChanged = true;
			}
		}
	}

	// --------------------------------------------

	/** Eine gemerkte Tankstelle mit Id und Bezeichnung */
	public class Gemerkt {

		//
		private static final String ID_TRENNZEICHEN = "#";

		//
		protected int id;

		//
		protected String bezeichnung;

		// Constructor with id and Bezeichnung
		protected Gemerkt(final int id, final String bezeichnung) {
			this.id = id;
			this.bezeichnung = bezeichnung;
		}

		// Constructor with string
		protected Gemerkt(final String line) {
			try {
				if (line.contains(ID_TRENNZEICHEN)) {
					// The split is at the first '#', so "12#Aral#Nord" gives id 12 and description
					// "Aral#Nord".
					final int index = line.indexOf(ID_TRENNZEICHEN);
					final String strId = line.substring(0, index);
					final String strBez = line.substring(index + 1);
					//
					this.id = Integer.valueOf(strId);
					this.bezeichnung = strBez;
				}
			} catch (final Exception e) {
				// A non-numeric id is logged, not thrown, and convertToGemerkt still adds the
				// entry with the fields unset.
				Log.e(TAG, "Gemerkt : " + line);
				Log.e(TAG, "Constructor Exception gefangen", e);
			}
		}

		// auf eine String Darstellung zum speichern
		@Override
		public String toString() {
			final StringBuilder strBuilder = new StringBuilder();
			// Produces the format the string constructor parses back.
			strBuilder.append(String.valueOf(this.id)).append(ID_TRENNZEICHEN).append(this.bezeichnung);
			return strBuilder.toString();
		}

		/**
		 * 
		 * @return the id
		 */
		protected int getId() {
			return this.id;
		}

		//
		protected String getBezeichnung() {
			return this.bezeichnung;
		}
	}

	@Override
	public String toString() {
		final StringBuilder strBuilder = new StringBuilder();
		//
		for (final Gemerkt item : this.gemerkte) {
			// Every entry is followed by a comma, the last one included, e.g. "7#A,9#B,".
			strBuilder.append(item.toString()).append(",");
		}
		return strBuilder.toString();
	}

}
