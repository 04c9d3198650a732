/*
 * Exercises Session against stored preferences and server answers. A Session reads the id stored
 * by PelriraPreference, and validate and the server request report back through a callback counted
 * in an AtomicInteger. SessionData decides from the server's JSON whether the check passed.
 * Removing the id clears the preference, while a failed server request only invalidates the
 * session in memory.
 */
package de.pelrira.libs.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.pelrira.TestSupport;
import de.pelrira.libs.preferences.PelriraPreference;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Incremented by each callback the Session makes; assertions compare or wait on its value.
	 */
	private final AtomicInteger callbacks = new AtomicInteger();

	private Session session() {
		return new Session(activity, callbacks::incrementAndGet);
	}

	@Test
	public void storedIdIsValidUntilRemoved() {
		PelriraPreference.setSessionId(activity, "gespeichert");
		Session session = session();
		session.validate();
		assertEquals("gespeichert", session.getId());

		session.removeId();
		assertNull(PelriraPreference.getSessionId(activity));
		session.validate();
		assertFalse(session.isSessionValid());
		assertNull(session.getId());
		// The count spans the whole sequence of validate, removeId and validate: two callbacks in
		// total.
		assertEquals(2, callbacks.get());
	}

	@Test
	public void serverErrorKeepsTheStoredIdButTheSessionIsInvalid() throws Exception {
		TestSupport.server();
		PelriraPreference.setSessionId(activity, "alt");
		Session session = session();
		session.getNewSessionId("unbekannter-client");
		// The request answers asynchronously, so the test waits for the first callback before
		// reading the session state.
		TestSupport.waitFor(() -> callbacks.get() == 1);
		assertFalse(session.isSessionValid());
		assertNull(session.getId());
		assertEquals("alt", PelriraPreference.getSessionId(activity));
	}

	@Test
	public void serverAnswerChecksOnlyStatusOne() throws Exception {
		assertTrue(new SessionData(new JSONObject("{\"ses_id\":\"a\",\"status\":\"1\"}")).isCheckOk());
		assertFalse(new SessionData(new JSONObject("{\"ses_id\":\"a\",\"status\":\"0\"}")).isCheckOk());
		// Without a status field the check fails rather than throwing.
		assertFalse(new SessionData(new JSONObject("{\"ses_id\":\"a\"}")).isCheckOk());
		SessionData fehler = new SessionData(new JSONObject("{\"error\":\"unknown client id\"}"));
		assertEquals("unknown client id", fehler.getError());
		assertFalse(fehler.isCheckOk());
		// A null JSONObject is accepted by the constructor and just yields a failed check.
		assertFalse(new SessionData((JSONObject) null).isCheckOk());
	}
}
