/*
 * Checks how PrefCtrl stores settings in a new Robolectric application, where every test starts
 * from empty preferences. It covers the clamp on the setup level and how the auto-update status
 * and device registration reset each other. It also covers the range of the facsimile quality, the
 * hour pickers of the automatic_update layout, and the id lists that can be taken only once.
 */
package com.tornetor.android.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.tornetor.android.R;
import com.tornetor.android.view.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PrefCtrl's clamps and defaults. */
@RunWith(RobolectricTestRunner.class)
public class PrefCtrlTest {

	/**
	 * Robolectric gives each test a new application, so each one starts from default values.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes outside 0 to 4 are clamped, not rejected: 7 reads back as 4 and -1 as 0.
	 */
	@Test
	public void setupLevelIsClampedToZeroToFour() {
		assertEquals(0, PrefCtrl.getSetupLevel(app));
		PrefCtrl.writeSetupLevel(7, app);
		assertEquals(4, PrefCtrl.getSetupLevel(app));
		PrefCtrl.writeSetupLevel(-1, app);
		assertEquals(0, PrefCtrl.getSetupLevel(app));
	}

	@Test
	public void autoUpdateIsOnOnlyWithARegistrationAndStatusOutsideOneToTwoOrAnEmptyRegistrationStopsIt() {
		// A registration alone turns auto-update on. Status 1 turns it off and keeps the
		// registration. Status 3 reads back as 0 and clears the registration, and writing an empty
		// registration also sets the status to 0.
		PrefCtrl.writeAutoUpdateRegDevice(app, "reg-1");
		assertTrue(PrefCtrl.isAutoUpdateEnabled(app));
		PrefCtrl.writeAutoUpdateStatus(app, 1);
		assertFalse(PrefCtrl.isAutoUpdateEnabled(app));
		assertEquals("reg-1", PrefCtrl.getAutoUpdateRegDevice(app));

		PrefCtrl.writeAutoUpdateStatus(app, 3);
		assertEquals(0, PrefCtrl.getAutoUpdateStatus(app));
		assertEquals("", PrefCtrl.getAutoUpdateRegDevice(app));

		PrefCtrl.writeAutoUpdateRegDevice(app, "reg-2");
		PrefCtrl.writeAutoUpdateRegDevice(app, "");
		assertEquals(0, PrefCtrl.getAutoUpdateStatus(app));
		assertFalse(PrefCtrl.isAutoUpdateEnabled(app));
	}

	@Test
	public void facsimileQualityDefaultsToLowAndValuesOutsideZeroToTwoAreIgnored() {
		// The default is 1. Of the three writes only 2 lies in 0 to 2, so the later 3 and -1 are
		// dropped and 2 stays.
		assertEquals(1, PrefCtrl.getReqSyncFacsimile(app));
		PrefCtrl.writeReqSyncFacsimile(2, app);
		PrefCtrl.writeReqSyncFacsimile(3, app);
		PrefCtrl.writeReqSyncFacsimile(-1, app);
		assertEquals(2, PrefCtrl.getReqSyncFacsimile(app));
	}

	@Test
	public void hoursDefaultToNineAndSixteenAndTheirPickersStayWithinTheDay() {
		View dialog = LayoutInflater.from(app).inflate(R.layout.automatic_update, null);
		// With no stored hours, the pickers start at 9 and 16.
		assertEquals(9, ((NumberPicker) dialog.findViewById(R.id.from)).getCurrent());
		assertEquals(16, ((NumberPicker) dialog.findViewById(R.id.to)).getCurrent());

		PrefCtrl.writeAutoUpdateFrom(23, app);
		PrefCtrl.writeAutoUpdateTo(0, app);
		dialog = LayoutInflater.from(app).inflate(R.layout.automatic_update, null);
		NumberPicker from = dialog.findViewById(R.id.from);
		NumberPicker to = dialog.findViewById(R.id.to);
		// An increment from 23 stays at 23 and a decrement from 0 stays at 0, so the pickers stop
		// at the ends of the day instead of wrapping. A decrement from 23 still moves to 22.
		from.findViewById(R.id.increment).performClick();
		to.findViewById(R.id.decrement).performClick();
		assertEquals(23, from.getCurrent());
		assertEquals(0, to.getCurrent());
		from.findViewById(R.id.decrement).performClick();
		assertEquals(22, from.getCurrent());
	}

	@Test
	public void emptyWritesKeepEarlierValuesAndStoredIdListsAreTakenOnce() {
		PrefCtrl.writeCheckRef("ref-1", app);
		// An empty write is ignored, so ref-1 remains.
		PrefCtrl.writeCheckRef("", app);
		assertEquals("ref-1", PrefCtrl.getCheckRef(app));

		PrefCtrl.writeBacklogProfileIds(new long[] { 1, 4 }, app);
		// An empty write keeps the backlog. Dropping returns the list and clears it, so a second
		// drop gives an empty array.
		PrefCtrl.writeBacklogProfileIds(new long[0], app);
		assertArrayEquals(new long[] { 1, 4 }, PrefCtrl.dropBacklogProfileIds(app));
		assertEquals(0, PrefCtrl.dropBacklogProfileIds(app).length);

		// The unconfirmed list differs when empty: dropping it gives null, both before any write
		// and after its one drop.
		assertNull(PrefCtrl.dropUnconfirmedProfileIds(app));
		PrefCtrl.writeUnconfirmedProfileIds(new long[] { 2 }, app);
		assertArrayEquals(new long[] { 2 }, PrefCtrl.dropUnconfirmedProfileIds(app));
		assertNull(PrefCtrl.dropUnconfirmedProfileIds(app));
	}
}
