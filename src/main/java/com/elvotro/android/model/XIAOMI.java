/*
 * Seeds a SQLite table of per-model phone settings with a fixed set of rows whose model strings
 * all share one prefix. A single static method runs one INSERT per model and OS-version pair
 * against the database it is given. Every statement repeats the same sixteen-column list, so each
 * row's values must stay in that order. Nothing is read back or checked. The caller must pass an
 * open, writable database in which TB_PHONE_PARAMETER already exists with these columns.
 */
package com.elvotro.android.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no state; its only member is the static seeding method, so it is never instantiated here.
 */
public class XIAOMI {
	
	/**
	 * Issues twenty-five separate execSQL calls with no transaction of its own. If one statement
	 * throws SQLException, the rows before it stay inserted unless the caller's transaction rolls
	 * them back, and the rows after it are never attempted. Nothing here prevents a second call;
	 * whether that adds copies or fails depends on the table's constraints.
	 */
	public static void insert(SQLiteDatabase db)
	{
	    // Every value is a quoted string literal, so the column affinity declared for the table
	    // decides whether numeric text is stored as a number. In every row, inSampleF equals
	    // outSampleF and oldInSampleF equals oldOutSampleF.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI-ONE PLUS',	'2.3',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',		'1',		'85',		'1',	'0',	'0')  ");
	    // Across all rows, the rate and sendspeed values come in fixed pairs: 8000 goes with 1,
	    // 16000 with 2, and 44100 with 3 or 4. This row pairs 44100 with 4.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI 1S',		'4.0',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',		'1',		'85',		'0',	'0',	'0')  ");
	    // This is the only row whose playtime is not '0'; it holds '100'.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI 2',		'4.1',		'200',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',		'1',		'85',		'0',	'100',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI 2S',		'4.1',		'200',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',		'1',		'85',		'0',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI 2SC',		'4.1',		'200',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',		'1',		'85',		'0',	'0',	'0')  ");
	    // Differs from the 2, 2S and 2SC rows above: headlength is 300 rather than 200,
	    // isSoundeffect is 0, sendspeed is 4 and decodeprm is 1.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI 2A',		'4.1',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',		'1',		'85',		'1',	'0',	'0')  ");
	    // This is the first row where the old rates differ from the current ones: the current
	    // columns hold 44100 and the old columns hold 8000. oldSendspeed stays '1', as it does in
	    // every row.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI 2013022',		'4.2.1',		'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'8000',		'8000',		'1',		'85',		'0',	'0',	'0')  ");
	    // This row and the next are identical except for modelnumber. They are the only rows with
	    // headlength 500.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI 2014811',		'4.2.1',		'500',		'1',		'8000',	'8000',	'1',		'0',		'0',		'8000',		'8000',		'1',		'85',		'0',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI 2014813',		'4.2.1',		'500',		'1',		'8000',	'8000',	'1',		'0',		'0',		'8000',		'8000',		'1',		'85',		'0',	'0',	'0')  ");
	    // lastreading is '1' only here and in the NOTE 1LTETD row.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI 3W',		'4.3',		'300',		'0',		'8000',	'8000',	'1',		'0',		'1',		'8000',		'8000',		'1',		'85',		'0',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI 4C',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
	    // Repeats a modelnumber from the 4.2.1 row but with OSname 4.3.1, so a model alone does
	    // not pick one row; the model and OS pair does. This is the only 16000 row, and it uses
	    // sendspeed 2.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI 2013022',	'4.3.1',	'300',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM 1SC',	'4.3.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI 2013023',	'4.3.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM 1SW',	'4.3.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	    // The same modelnumber appears again under 4.4.4 with identical values apart from OSname.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM NOTE 1TD',	'4.3.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	    // This is the only row with pausestype '1'. It also sets isSoundeffect and lastreading to
	    // '1', and it keeps 8000 in the old-rate columns while the current rates are 44100.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM NOTE 1LTETD',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'1',		'1',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI MI 4LTE',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
	    
	    // Every row from here on has OSname 4.4.4, headlength 300, isSoundeffect 0 and decodeprm
	    // 1.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
    		   "values('XIAOMI MI NOTE LTE',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM NOTE 1LTE',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM NOTE 1W',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
	    // This is the only 4.4.4 row at 8000, so by the pairing above its sendspeed is 1.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM NOTE 1TD',	'4.4.4',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM NOTE 1LTE',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	    // Like the 2013022 row under 4.2.1, this row has current rates of 44100 and old rates of
	    // 8000.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM NOTE 1S',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	    // This is the last insert; the method then returns without a result. streamVolume '85' and
	    // streamVolumeflags '0' are the same in every row.
	    db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " + 
	    		   "values('XIAOMI HM NOTE 1LTEW',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");
	}

}
