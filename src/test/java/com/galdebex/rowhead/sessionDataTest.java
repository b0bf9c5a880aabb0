/*
 * Checks the singleton's database calls on a runstar.db that is set going before each test the
 * same way MainActivity does it. The tests cover remember and learn by value type, loading the
 * profile, copying a stored session into the singleton's fields, adding text columns, and the
 * internet and subscription checks. Two cases of bad data, a second system row and a missing
 * session, must show a toast and leave the handle closed.
 */
package com.galdebex.rowhead;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The singleton's database calls, each on a runstar.db set going as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class sessionDataTest {

	sessionData session=sessionData.getInstance();

	@Before
	public void startOnNewDatabase() {
		// Nulling the handle makes createDb open the file again, since the singleton lives across
		// tests.
		session.db=null;
		session.setContext(RuntimeEnvironment.getApplication());
		session.createDb();
		session.loadSystemData();
	}

	@Test
	public void rememberedSettingsAreLearnedBack() {
		session.remember(sessionData.storeFields.username, "Ann");
		// 1700000000123 is above the int range of 2147483647, so learnLong must keep all 64 bits.
		session.remember(sessionData.storeFields.lastCheckedSubscriptionDate, 1700000000123L);
		session.remember(sessionData.storeFields.useLinearAccelerometer, 1);
		assertEquals("Ann", session.learnString(sessionData.storeFields.username));
		assertEquals(1700000000123L, session.learnLong(sessionData.storeFields.lastCheckedSubscriptionDate));
		assertEquals(1, session.learnInt(sessionData.storeFields.useLinearAccelerometer));
	}

	@Test
	public void profileMapsAnySexButMaleToFemale() {
		// Only the male value is special; "Female", or any other text, maps to SEX_FEMALE.
		session.db.execSQL("update system set sex=?, weightKg=?", new Object[]{"Female", 81});
		session.loadSystemData();
		assertEquals(sessionData.SEX_FEMALE, session.sex);
		assertEquals(81, session.weightKg);
	}

	@Test
	public void aSecondSystemRowIsReportedAndClosesTheHandle() {
		// With two system rows, loadSystemData finds more than the single row it expects and
		// reports the database as corrupted.
		session.db.execSQL("insert into system(version) values(?)", new Object[]{62});
		session.loadSystemData();
		assertEquals("System database corrupted.", ShadowToast.getTextOfLatestToast());
		assertFalse(session.db.isOpen());
	}

	@Test
	public void storedSessionIsCopiedIntoTheSingleton() {
		long when=1700000000000L;
		session.db.execSQL("insert into sessions(id, datetime, sessionName, avHeartrate, maxHeartrate, gym)"
				+ " values(?, ?, ?, ?, ?, ?)", new Object[]{3, when, "Tempo", 142.9, 171.6, "Boathouse"});
		session.getSessionData(3);
		assertEquals(3, session.id);
		assertEquals("Tempo", session.sessionName);
		// sDatetime uses the default time zone and locale, so the expected text is built the same
		// way instead of being written out.
		assertEquals(new SimpleDateFormat("EEE d MMM HH:mm").format(new Date(when)), session.sDatetime);
		assertEquals(142, session.avHeartRate);
		assertEquals(171, session.maxHeartRate);
		assertEquals("Boathouse", session.gym);

		// An id of -1 is ignored and leaves every field from session 3 in place.
		session.getSessionData(-1);
		assertEquals(3, session.id);
		assertEquals("Tempo", session.sessionName);
	}

	@Test
	public void missingSessionIsReportedAndClosesTheHandle() {
		session.getSessionData(99);
		assertEquals("Session database corrupted.", ShadowToast.getTextOfLatestToast());
		assertFalse(session.db.isOpen());
	}

	@Test
	public void textColumnsAreAddedOnceAndARepeatIsNotThrown() {
		// Each pair repeats a call, and the repeat must neither throw nor add a second column.
		// Only the three-argument form sets a default, so caption reads null and mood reads
		// "calm".
		session.addTextColumn("wall", "caption");
		session.addTextColumn("wall", "caption");
		session.addTextColumn("wall", "mood", "calm");
		session.addTextColumn("wall", "mood", "calm");
		session.db.execSQL("insert into wall(id) values(?)", new Object[]{1});
		Cursor c=session.db.rawQuery("select caption, mood from wall", null);
		c.moveToFirst();
		assertTrue(c.isNull(0));
		assertEquals("calm", c.getString(1));
		c.close();
	}

	@Test
	public void internetIsAvailableExactlyWhenGoogleResolves() {
		// The expected value comes from the same name lookup, so the test holds both online and
		// offline.
		boolean resolves;
		try {
			InetAddress.getByName("google.com");
			resolves=true;
		} catch (Exception e) {
			resolves=false;
		}
		assertEquals(resolves, session.isInternetAvailable());
	}

	@Test
	public void subscriptionCheckReopensAClosedHandle() {
		// Subscribed with a check time of now; after the handle is closed, checkSubscription must
		// reopen it and keep the flag at 1.
		session.remember(sessionData.storeFields.subscribed, 1);
		session.remember(sessionData.storeFields.lastCheckedSubscriptionDate, System.currentTimeMillis());
		session.db.close();
		session.checkSubscription();
		assertTrue(session.db.isOpen());
		assertEquals(1, session.learnInt(sessionData.storeFields.subscribed));
	}
}
