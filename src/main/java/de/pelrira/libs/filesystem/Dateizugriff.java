/*
 * Stores a list of strings as lines in an app-private file and reads them back as an array. Save
 * writes each item on its own line after stripping embedded newlines; load reads the lines,
 * rejoins them with "\n" and splits again, so ["a","b"] is written as "a\nb\n" and loaded back as
 * ["a","b"]. Errors are logged rather than thrown.
 */
package de.pelrira.libs.filesystem;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class Dateizugriff {
	private final static String TAG = Dateizugriff.class.getSimpleName();
	
	Context context;
	
	public Dateizugriff(Context context) {
		this.context = context;
	}
	
	/**
	 * Removing newlines keeps each item on exactly one line, so load splits it back into the same
	 * count of entries.
	 */
	private void saveLine(String item, OutputStreamWriter outputStreamWriter) throws IOException {
		String content = item.replace("\n", "");
		outputStreamWriter.write(content + "\n");
		Log.d(TAG, "write line : " + content);
	}
	
	private void checkDir() {
		File dir = context.getFilesDir();
		Log.d(TAG, "check dir-content : " + dir.getAbsolutePath());
		Log.d(TAG, "free space : " + dir.getFreeSpace());
		String[] files = context.fileList();
		for (String filename : files) {
			File f = new File(dir, filename);
			Log.d(TAG, "file :" + filename + " / Länge in Byte = " + f.length());
		}
	} 
	
	public void save(String filename, List<String> items) {
		Log.i(TAG, "saving to : " + context.getFilesDir().getAbsolutePath() + "/" + filename);
		FileOutputStream fileOutStream = null;
		OutputStreamWriter outWriter = null;
		try {
			// MODE_PRIVATE replaces any existing content of the file rather than appending.
			fileOutStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			outWriter = new OutputStreamWriter(fileOutStream);
			for (String item : items) {
				saveLine(item, outWriter);
			}
		} catch (Throwable e) {
			Log.e(TAG, "save", e);
		} finally {
			if (outWriter != null) 
				try { 
					// Closing the writer first flushes its buffered characters into the stream
					// before the stream itself is closed.
					outWriter.close(); 
					Log.i(TAG, "outwriter now closed");
				} catch (IOException e) { 
					Log.e(TAG, "outWriter.close", e);
				}
			if (fileOutStream != null)  
				try { 
					fileOutStream.close(); 
					Log.i(TAG, "fileOutStream now closed");
				} catch (IOException e) { 
					Log.e(TAG, "fileOutStream.close", e);
				}
		}
	}
	
	private void loadInto(StringBuilder strBuilder, BufferedReader buffReader) throws IOException {
		String item;
		while ((item = buffReader.readLine()) != null) {
			// The separator goes only between lines, so no leading or trailing newline is added.
			if (strBuilder.length() > 0) strBuilder.append("\n");
			strBuilder.append(item);
		}
	}
	
	public String[] load(String filename) {
		File file = new File(context.getFilesDir(), filename);
		// A missing file gives null, unlike an empty file, which gives an array holding one empty
		// string.
		if (!file.exists()) return null; 
		StringBuilder strBuilder = new StringBuilder();
		FileInputStream fileInStream = null;
		InputStreamReader inReader = null;
		BufferedReader buffReader = null;
		try {
			fileInStream = context.openFileInput(filename);
			inReader = new InputStreamReader(fileInStream);
			buffReader = new BufferedReader(inReader);	
			loadInto(strBuilder, buffReader);	
		} catch (Throwable e) {
			Log.e(TAG, "load", e);
		} finally {
			if (buffReader != null) 
				try { 
					buffReader.close(); 
				} catch (IOException e) { 
					Log.e(TAG, "buffReader.close", e);
				}
			if (inReader != null) 
				try { 
					inReader.close(); 
				} catch (IOException e) { 
					Log.e(TAG, "inReader.close", e);
				}
			if (fileInStream != null) 
				try { 
					fileInStream.close();
				} catch (IOException e) { 
					Log.e(TAG, "fileInStream.close", e);
				}
		}

		// String.split drops trailing empty strings, so empty lines at the end of the file do not
		// appear in the result.
		return strBuilder.toString().split("\n");
	}

}
