/*
 * Exercises the phone-parameter database under Robolectric: an empty table before init, a seeded
 * table after it, lookups by exact model number, and an insert, query and delete round trip that
 * must leave the row count where seeding left it. Conditions are passed as a map from a column
 * with its operator ("modelnumber=") to the value, and a null map asks for every row. The test
 * ends by storing a version bean and reading it back through the generic bean query.
 */
package com.elvotro.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Test
	public void seedsFromTheModelClassesThenQueriesInsertsAndDeletes() {
		DBManager db = DBManager.GetInstance(RuntimeEnvironment.getApplication());
		// The count of zero asserts that no rows exist until init runs.
		assertEquals(0, db.queryDBParameterList(null).size());
		db.init();
		int all = db.queryDBParameterList(null).size();
		assertTrue(all > 100);
		List<DBParameter> sony = db.queryDBParameterList(Collections.singletonMap("modelnumber=", "SONY ERICSSON E16I"));
		assertEquals("44100", sony.get(0).getInSampleF());
		assertEquals("85", sony.get(0).getStreamVolume());

		// a value that looks like SQL is only a value
		Map<String, String> odd = Collections.singletonMap("modelnumber=", "X' or '1'='1");
		assertEquals(0, db.queryDBParameterList(odd).size());

		DBParameter row = new DBParameter("TEST PHONE", "9", "3", "0", "44100", "44100", "300", "0", "0");
		db.insert(DBBean.TB_PHONE_PARAMETER, row);
		Map<String, String> mine = new HashMap<String, String>();
		mine.put("modelnumber=", "TEST PHONE");
		assertEquals("3", db.queryDBParameterList(mine).get(0).getSendspeed());
		// del returns the number of rows removed, and comparing with all afterwards shows that
		// exactly the inserted row went.
		assertEquals(1, db.del(DBBean.TB_PHONE_PARAMETER, mine));
		assertEquals(all, db.queryDBParameterList(null).size());

		AISHUAVersion v = new AISHUAVersion();
		v.setClientName("TEST PHONE");
		v.setSendspeed("2");
		db.insert(DBBean.TB_AISHUAVERSION, v);
		Object got = db.queryBeanList(DBBean.TB_AISHUAVERSION, Collections.singletonMap("clientName=", "TEST PHONE")).get(0);
		assertEquals("2", ((AISHUAVersion) got).getSendspeed());
	}
}
