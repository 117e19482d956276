package com.elvotro.android.model;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneModelSeedTest {

	@Test
	public void sonyRowsSeedThePhoneTable() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,"
				+ "sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)");
		SONY.insert(db);
		Cursor c = db.rawQuery("select inSampleF from TB_PHONE_PARAMETER where modelnumber = ?",
				new String[] { "SONY ERICSSON E16I" });
		c.moveToFirst();
		assertEquals("44100", c.getString(0));
		c.close();
	}
}
