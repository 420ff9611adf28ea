/*
 * Checks SQLHelper's integer records by id in the application context. An unknown id reads 0, and
 * after addRecord of 5 and then 6 under id 7 it still reads 5. updateRecord returns 1 for an
 * existing id and 0 for a missing one, which it does not create, and addOrUpdateRecord writes
 * either way.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLHelperTest {
	@Test
	public void recordsKeepIntegerValuesById() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(0, SQLHelper.readRecord(7, context));

		SQLHelper.addRecord(7, 5, context);
		SQLHelper.addRecord(7, 6, context);
		assertEquals(5, SQLHelper.readRecord(7, context));
		assertEquals(1, SQLHelper.updateRecord(7, 8, context));
		assertEquals(8, SQLHelper.readRecord(7, context));

		assertEquals(0, SQLHelper.updateRecord(9, 1, context));
		assertEquals(0, SQLHelper.readRecord(9, context));
		SQLHelper.addOrUpdateRecord(9, 3, context);
		assertEquals(3, SQLHelper.readRecord(9, context));
		SQLHelper.addOrUpdateRecord(9, 4, context);
		assertEquals(4, SQLHelper.readRecord(9, context));
	}
}
