/*
 * Seeds the TB_PHONE_PARAMETER table with a fixed list of per-model parameter rows for handset
 * models whose names contain "VIVO". The single static method runs one INSERT per model through
 * the SQLiteDatabase it is given, in the order written. It does no reads, does not check for
 * existing rows, and keeps no state between calls. Every statement names the same sixteen columns
 * in the same order and passes every value as a quoted string literal. Calling insert twice on the
 * same database adds each row again unless the table's own schema rejects duplicates.
 */
package com.elvotro.android.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has no fields or constructors of its own, so callers use only the static insert and need no
 * instance.
 */
public class VIVO {
	/**
	 * Issues thirty execSQL calls on db, one per model, and returns nothing. db must be open and
	 * writable, and a null db fails with NullPointerException at the first call. No transaction is
	 * opened here. If a statement throws SQLException partway through, the rows already inserted
	 * stay unless the caller wraps this call in its own transaction.
	 */
	public static void insert(SQLiteDatabase db) {
		// VIVO
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO X1S',	'4.2.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
				// XPLAY uses 8000 for both current and old rates, with sendspeed 1. Its headlength
				// of 400 appears in no other row.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO XPLAY',	'4.2.2',	'400',		'1',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
				// V1 has the only headlength of 200 and an isSoundeffect of '0'. Its current and
				// old rates are both 44100, with sendspeed 4.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO V1',	'2.3.3',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				// E3 pairs 44100 with sendspeed 3, while X1S, V1 and the Y11 to Y19T rows pair
				// 44100 with 4. So sendspeed cannot be derived from the rate alone. Across all
				// rows, 8000 goes with 1, 16000 with 2, and 44100 with 3 or 4.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO E3',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				// S7 carries the same values as E3 except that isSoundeffect is '1'. The S7I(T)
				// and S9 rows that follow repeat S7 exactly apart from modelnumber.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO S7',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");	
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO S7I(T)',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");	
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO S9',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");	
				// This row starts a run through Y19T whose values are identical apart from
				// modelnumber, all with 44100 rates and sendspeed 4.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y11',	'4.3.1',	'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y11I T',	'4.3.1',	'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y13',	'4.3.1',	'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y15T',	'4.3.1',	'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y17T',	'4.3.1',	'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y19T',	'4.3.1',	'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				// Y27 is the first row whose current and old rates are all 16000, paired with
				// sendspeed 2.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y27',	'4.3.1',	'300',		'1',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0')  ");
				// This row starts a run through X3S W that repeats the S7 values: 44100 rates,
				// sendspeed 3 and isSoundeffect '1'.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO X1',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO X3T',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO X510T',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y17W',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				// modelnumber strings are stored exactly as written, including inner spaces,
				// parentheses as in 'BBK VIVO S7I(T)', and the 'BBK ' prefix. Any match against
				// them has to use the same spelling.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO X3S W',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
				
				// Every row from here through Y18L and BBK X5MAX L sets OSname to '4.4.4'. These
				// statements end with one trailing space instead of two, which does not change the
				// SQL.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO X5V',	'4.4.4',	'300',		'1',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");
				// Besides XPLAY, X710L is the only row with 8000 for all four rates, and it keeps
				// sendspeed 1.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO X710L',	'4.4.4',	'300',		'1',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0') ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO X3V',	'4.4.4',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0') ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO X5MAX L',	'4.4.4',	'300',		'1',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");
				// X3F L runs at 44100 with sendspeed 3 but stores 16000 as its old rates, so the
				// old fields need not match the current ones. Y23L, Y18L and X5PRO D follow the
				// same split, and X1S pairs 44100 with old rates of 8000. oldSendspeed stays '1'
				// in every row either way.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO X3F L',	'4.4.4',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO Y29L',	'4.4.4',	'300',		'1',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO Y28L',	'4.4.4',	'300',		'1',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO Y23L',	'4.4.4',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");
				// Unlike its neighbours in this group, this modelnumber keeps the 'BBK ' prefix.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO Y18L',	'4.4.4',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");
				// 'BBK VIVO X5MAX L' and the 'VIVO X5MAX L' row above are different modelnumber
				// strings with identical values, so each spelling gets its own row.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('BBK VIVO X5MAX L',	'4.4.4',	'300',		'1',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");
				// X5PRO D is the last insert and the only row with OSname '5.0'. The method
				// returns right after it.
				db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('VIVO X5PRO D',	'5.0',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0') ");

				
	}
}
