/*
 * Empty class holding only a no-argument constructor and no state.
 */
package de.pelrira.libs.session;

public class SessionDialog {

	public SessionDialog() {
	}
}
