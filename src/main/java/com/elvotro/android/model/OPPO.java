/*
 * Writes a fixed table of audio parameters for a list of phone models into TB_PHONE_PARAMETER. A
 * single static method takes an open, writable SQLiteDatabase and runs one INSERT per model and OS
 * pairing, in source order. Each row fills all sixteen listed columns with quoted literals, and
 * the pair of modelnumber and OSname tells rows apart. Nothing is read back or checked. Every call
 * adds the whole set again unless a constraint in the schema rejects a row. If one statement
 * fails, execSQL throws SQLException, and rows already inserted are not undone unless the caller
 * holds a transaction around the call.
 */
package com.elvotro.android.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has no fields or instance state, so callers use the static insert directly and need no object.
 */
public class OPPO {
	// Seeds TB_PHONE_PARAMETER with audio settings for these phone models.
	public static void insert(SQLiteDatabase mDb) {
		// Every statement has the same shape: sixteen column names, then sixteen values matched by
		// position, so adding or dropping a value shifts every later column. The tabs and the
		// leading and trailing spaces sit outside the quotes and are only SQL whitespace; the
		// stored text is just what lies between the quotes. This row pairs 8000 in and out with
		// sendspeed 1, as every 8000-rate row here does, and has headlength 600, the largest in
		// the method.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('ALPS R801',"+ "\t'2.3.6',"+ "\t'600',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");	
		// The UNKNOWN prefix is stored as written. Against the row above, only headlength (200),
		// pausestype (1) and decodeprm (0) change.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('UNKNOWN R803',"+ "\t'2.3.6',"+ "\t'200',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'1',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'0',"+ "\t'0',"+ "\t'0')  ");	
		// First of two ALPS R811 rows; the other is for OSname 4.3.1, so modelnumber alone does
		// not pick out a single row here.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('ALPS R811',"+ "\t'4.0.4',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'0',"+ "\t'0',"+ "\t'0')  ");	
		// The only 24000-rate row. Its current rates and sendspeed 3 differ from the old columns,
		// which stay at 8000 and 1, so the two column groups need not agree within a row.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('ALPS R817',"+ "\t'4.0.4',"+ "\t'200',"+ "\t\t'0',"+ "\t\t'24000',"+ "\t'24000',"+ "\t'3',"+ "\t\t'1',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'0',"+ "\t'0',"+ "\t'0')  ");
		// Matches the ALPS R811 4.0.4 row except for headlength 200 and pausestype 1.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('ALPS U701T',"+ "\t'4.0.4',"+ "\t'200',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'1',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'0',"+ "\t'0',"+ "\t'0')  ");
		// The first 44100-rate row, with sendspeed 4. Here and in the next row the old rates also
		// equal 44100.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('UNKNOWN X903',"+ "\t'2.3.6',"+ "\t'200',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'1',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'0',"+ "\t'0',"+ "\t'0')  ");
		// modelnumber keeps its lowercase x; the text is stored exactly as quoted.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO x905',"+ "\t'2.3.6',"+ "\t'200',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'1',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'0',"+ "\t'0',"+ "\t'0')  ");
		// Current rates are 44100, but oldInSampleF and oldOutSampleF stay at 8000 and
		// oldSendspeed at 1.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO X909',"+ "\t'4.1.1',"+ "\t'200',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'1',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'0',"+ "\t'0',"+ "\t'0')  ");
		// The only row with streamVolumeflags other than 0 (here 4) and the only headlength of
		// 400. It is also the first 44100-rate row with decodeprm 1.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R819T',"+ "\t'4.1.1',"+ "\t'400',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'1',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'4')  ");
		// First of the 4.3.1 rows. From this row to the end, every row has headlength 300 and
		// decodeprm 1.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R809T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// Same modelnumber as an earlier row, now under OSname 4.3.1, with 44100 rates, sendspeed
		// 3 and old rates of 44100 instead of 8000.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('ALPS R811',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// Apart from modelnumber, the values match the ALPS R811 4.3.1 row exactly, as do the next
		// four rows.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO r813T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R815T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");		
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('ALPS R817',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");		
		// Second OPPO R819T row. Against its 4.1.1 row it has headlength 300 instead of 400,
		// sendspeed 3 instead of 4, pausestype 0, old rates of 44100, and streamVolumeflags 0.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R819T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");		
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R821T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");		
		// Differs from the neighbouring 44100 rows only in sendspeed 4 instead of 3; the next row
		// repeats these values.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R823T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R827T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// Returns to sendspeed 3 with the same values as the earlier 4.3.1 group.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R829T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// The only 16000-rate row. It uses sendspeed 2, and its old rates are 16000 as well.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R833T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'16000',"+ "\t'16000',"+ "\t'2',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'16000',"+ "\t'16000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// Second OPPO X909 row. Against the 4.1.1 row, the old rates are 16000 rather than 8000,
		// pausestype is 0 rather than 1, and decodeprm is 1 rather than 0.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO X909',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'16000',"+ "\t'16000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// This row and the next two repeat the X909 4.3.1 values (44100 current, sendspeed 4, old
		// 16000) under other model names.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO X9007',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'16000',"+ "\t'16000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO N1T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'16000',"+ "\t'16000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('ALPS U705T',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'4',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'16000',"+ "\t'16000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// 8000 rates with sendspeed 1 and matching old columns. The values are the same as the
		// OPPO R809T row.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO X9070',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// This row and those that follow, through OPPO 1100, take the 44100, sendspeed 3 values
		// with old rates at 44100 and isSoundeffect 0.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO 6607',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO 3000',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO 3000',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// Same values as the OPPO 3000 rows; only the model name changes.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO 3005',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO 3007',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// Last row of the group with isSoundeffect 0.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO 1100',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// From this row to the end, isSoundeffect is 1; no earlier row sets it. The other values
		// through OPPO R7005 match the 44100, sendspeed 3 group.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R8207',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'1',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R830S',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'1',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// The only modelnumber here without an OPPO, ALPS or UNKNOWN prefix, so the rows this
		// method writes are not limited to one prefix.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('DOOV S2Y',"+ "\t'4.3.1',"+ "\t'300',"+ "\t\t'1',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// OSname is stored as the two-part text 4.3, not 4.3.1 like the rows around it.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R7007',"+ "\t'4.3',"+ "\t'300',"+ "\t\t'1',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// The only 4.4.2 row; its other values match the row above.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R7005',"+ "\t'4.4.2',"+ "\t'300',"+ "\t\t'1',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");
		// Last insert, for OSname 4.4.4. Current rates are 44100, but the old rates drop back to
		// 8000, as in the 4.1.1 X909 and R819T rows.
		mDb.execSQL(" "
				+ "Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) "
				+ "values('OPPO R7T',"+ "\t'4.4.4',"+ "\t'300',"+ "\t\t'1',"+ "\t\t'44100',"+ "\t'44100',"+ "\t'3',"+ "\t\t'0',"+ "\t\t'0',"+ "\t\t'8000',"+ "\t'8000',"+ "\t'1',"+ "\t\t'85',"+ "\t\t'1',"+ "\t'0',"+ "\t'0')  ");	
	}
}
