/*
 * Drives MainActivity through Robolectric against the runstar.db file and checks what the
 * sessionData singleton holds afterwards. A first start builds schema version 62 with the default
 * profile, and a second start reads back what was remembered. A file laid out by createTables is
 * upgraded to 62 with its session rows kept, while a file at version 40 raises a prompt with the
 * handle closed. YES replaces the old tables, and NO leaves the file as it was.
 */
package com.galdebex.rowhead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start as the host runs it, on no database, on a stored one at 44 and on one below 44.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The same instance MainActivity gets from getInstance, so its fields show what onCreate did.
	 */
	sessionData session=sessionData.getInstance();
	Context app=RuntimeEnvironment.getApplication();

	@Before
	public void dropHandle() {
		// The singleton outlives a test, its handle does not.
		session.db=null;
	}

	/**
	 * setup() runs onCreate, so createDb and loadSystemData have finished when this returns.
	 */
	void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Opens the file apart from session.db, so a test can seed it before a start or inspect it
	 * after one.
	 */
	SQLiteDatabase stored() {
		return app.openOrCreateDatabase("runstar.db", SQLiteDatabase.OPEN_READWRITE, null);
	}

	boolean hasTable(SQLiteDatabase db, String table) {
		// sqlite_master holds one row per table, so a count of 1 means the named table exists.
		Cursor c=db.rawQuery("select name from sqlite_master where type=? and name=?", new String[]{"table", table});
		boolean found=c.getCount()==1;
		c.close();
		return found;
	}

	@Test
	public void firstStartBuildsTheSchemaThenTheNextStartLoadsWhatWasRemembered() {
		start();
		assertEquals(62, session.learnInt(sessionData.storeFields.version));
		assertEquals("", session.email);
		assertEquals(30, session.ageY);
		assertEquals(70, session.weightKg);
		assertEquals(70, session.calibration);
		assertEquals(sessionData.SEX_MALE, session.sex);

		// Closing and nulling the handle mimics a new process, so the second start takes the
		// existing-database path and loads "Ann" into userName.
		session.remember(sessionData.storeFields.username, "Ann");
		session.db.close();
		session.db=null;
		start();
		assertEquals("Ann", session.userName);
		assertEquals(62, session.learnInt(sessionData.storeFields.version));
	}

	@Test
	public void startUpgradesAVersion44DatabaseKeepingItsRows() {
		// createTables writes through session.db, so the handle is pointed at the raw file first;
		// no version 62 upgrade has run on it yet.
		session.setContext(app);
		session.db=stored();
		session.createTables();
		// Row 7 is the data that must survive the upgrade.
		session.db.execSQL("insert into sessions(id, sessionName, distance) values(?, ?, ?)", new Object[]{7, "Kept", 5000});
		session.db.close();
		session.db=null;

		start();
		assertEquals(62, session.learnInt(sessionData.storeFields.version));
		session.getSessionData(7);
		assertEquals("Kept", session.sessionName);
		assertEquals(5000.0, session.distance, 0.0);
		// The row predates the gym column, so the empty string is the value the upgrade gives
		// existing rows.
		assertEquals("", session.gym);
	}

	AlertDialog promptOnVersion40() {
		SQLiteDatabase old=stored();
		// A bare system table at version 40. oldRuns is a marker whose presence or absence shows
		// whether the old data was deleted.
		old.execSQL("CREATE TABLE system (id INTEGER PRIMARY KEY, version INTEGER, username TEXT)");
		old.execSQL("insert into system(version, username) values(?, ?)", new Object[]{40, "Old"});
		old.execSQL("CREATE TABLE oldRuns (id INTEGER PRIMARY KEY)");
		old.close();
		start();
		AlertDialog prompt=(AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// While the prompt is open, nothing has been loaded and the handle is closed.
		assertFalse(session.db.isOpen());
		return prompt;
	}

	@Test
	public void yesDeletesTheOldDataAndBuildsTheNewSchema() {
		AlertDialog prompt=promptOnVersion40();
		// Zeroing calibration makes the later 70 prove that loadSystemData ran again after YES.
		session.calibration=0;
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(62, session.learnInt(sessionData.storeFields.version));
		assertEquals("", session.userName);
		assertEquals(70, session.calibration);
		assertTrue(hasTable(session.db, "sessions"));
		assertFalse(hasTable(session.db, "oldRuns"));
	}

	@Test
	public void noLeavesTheOldDatabaseAsItIs() {
		AlertDialog prompt=promptOnVersion40();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		// A fresh handle on the file shows that NO touched neither the tables nor the stored
		// version and username.
		SQLiteDatabase old=stored();
		assertTrue(hasTable(old, "oldRuns"));
		Cursor c=old.rawQuery("select version, username from system", null);
		c.moveToFirst();
		assertEquals(40, c.getInt(0));
		assertEquals("Old", c.getString(1));
		c.close();
		old.close();
	}
}
