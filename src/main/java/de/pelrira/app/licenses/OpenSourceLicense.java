/*
 * Reads license texts from the app's assets under apacheLicense/ and pairs each with a display
 * title. getLicences builds a new list of three entries on every call, and a file that can't be
 * read yields a License whose content is null.
 */
package de.pelrira.app.licenses;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Open-Source-Lizenzen dieser App.
 */
public class OpenSourceLicense {

	private static final String SUB_DIR = "apacheLicense/";

	private Context context;

	public OpenSourceLicense(Context context) {
		this.context = context;
	}

	private String getLicenseText(String pathToFile) {
		InputStream input = null;
		byte[] buffer = null;
		String text;
		try {
			input = this.context.getAssets().open(pathToFile);

			// The size comes from available() and a single read fills the buffer; the bytes are
			// decoded with the platform default charset.
			int size = input.available();
			buffer = new byte[size];
			input.read(buffer);
			input.close();
			text = new String(buffer);

		} catch (IOException e) {
			e.printStackTrace();
			text = null;
		}

		return text;
	}

	
	private License getLicense(String title, String datei) {
		String text = getLicenseText(SUB_DIR + datei);
		return new License(title, text);
	}

	/**
	 * Liefert den Lizenzen-Array zurück.
	 * @return Liste der Open Source Lizenzen.
	 */
	public ArrayList<License> getLicences() {

		ArrayList<License> list = new ArrayList<License>();

		// Jackson JSON mapper Lizenzen.
		list.add(getLicense("Jackson Core", "jackson_core_license.txt"));
		list.add(getLicense("Jackson Annotation", "jackson_annotation_license.txt"));
		list.add(getLicense("Jackson Databind", "jackson_databind_license.txt"));
		
		return list;
	}
}
