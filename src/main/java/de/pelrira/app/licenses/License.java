package de.pelrira.app.licenses;

/**
 * Beinhaltet den Titel und den Text(content) einer Lizenz.
 *
 */
public class License {
	/**
	 * Both fields are final. The content is null when the license file could not be read.
	 */
	public final String title;
	public final String content;
	
	/**
	 * Erzeugt eine neues Lizenz-Objekt.
	 * 
	 * @param title
	 * @param content
	 */
	public License(String title, String content) {
		this.title = title;
		this.content = content;
	}	
}
