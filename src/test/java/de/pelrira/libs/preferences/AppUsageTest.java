/*
 * Checks AppUsage.isTimeForFeedback in two phases. While no start has been counted, the first
 * reminder depends only on how long ago usage began. After that, the usage counter and a reminder
 * flag decide; the flag is saved and read back through a fresh AppUsage.
 */
package de.pelrira.libs.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUsageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstReminderOnlyBeforeAnyCountedStartAndAfterADay() {
		long now = System.currentTimeMillis();
		AppUsageData nieGenutzt = PelriraPreference.getAppUsageData(context);
		// The same never-used data is tried with two start times: twice MINIMUM_MILLIES_PAST ago
		// asks for feedback, one hour ago (3600 * 1000 ms) does not.
		assertTrue(new AppUsage(context, nieGenutzt, now - 2 * AppUsage.MINIMUM_MILLIES_PAST).isTimeForFeedback());
		assertFalse(new AppUsage(context, nieGenutzt, now - 3600 * 1000).isTimeForFeedback());
	}

	@Test
	public void followUpReminderMoreThanThreeStartsAfterLaterUntilRated() {
		AppUsage usage = new AppUsage(context);
		usage.setUsageCounter(2);
		assertFalse(usage.isTimeForFeedback());
		usage.setUsageCounter(3);
		assertTrue(usage.isTimeForFeedback());

		// "later" (cancel) at start 3, saved and read back as on the next start
		usage.setReminder(true);
		// saveData followed by a new AppUsage mirrors the next app start, so the reminder flag has
		// to come back from storage.
		usage.saveData();
		usage = new AppUsage(context);
		usage.setUsageCounter(6);
		assertFalse(usage.isTimeForFeedback());
		usage.setUsageCounter(7);
		assertTrue(usage.isTimeForFeedback());

		// rated (ok): no reminder any more
		usage.setReminder(false);
		usage.setUsageCounter(20);
		assertFalse(usage.isTimeForFeedback());
	}
}
