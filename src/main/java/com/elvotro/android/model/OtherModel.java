/*
 * Seeds a SQLite table with one row of fixed settings for each device model string, by running a
 * long series of literal INSERT statements on the database handle the caller passes in. The single
 * static method keeps no state of its own. Every statement names the same sixteen columns in the
 * same order, and its sixteen quoted values line up with those columns by position. The statements
 * run one after another with no transaction of their own, and the table must already exist with
 * these columns before the call.
 */
package com.elvotro.android.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds only the static seeding method; there are no fields, and no instance is needed to call it.
 */
public class OtherModel {
	
	/**
	 * Seeds TB_PHONE_PARAMETER with the audio settings of known phone models.
	 */
	public static void insert(SQLiteDatabase db){


		
		// The values are matched to the column list by position, so in this row modelnumber is
		// 'TCLW989', OSname '2.3', headlength '200', isSoundeffect '0', inSampleF and outSampleF
		// '44100', sendspeed '4', pausestype '1', lastreading '0', oldInSampleF and oldOutSampleF
		// '44100', oldSendspeed '1', streamVolume '85', and decodeprm, playtime and
		// streamVolumeflags '0'. Inserting a column means adding a value at the same position in
		// all statements. Every value is a quoted literal, so SQLite converts it by column
		// affinity: a column declared INTEGER stores '44100' as a number, and a TEXT column keeps
		// it as text.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCLW989',			'2.3',		'200',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");
		
		// execSQL throws an SQLException if a statement fails, for example on a column-name
		// mismatch or a constraint violation. The statements after it then never run, and the rows
		// already inserted stay unless the caller began a transaction and does not commit it.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ALPS GLX L100+',		'4.0.3',	'1000',		'0',		'8000',		'8000',		'1',		'0',		'0',		'8000',		'8000',			'1',		'85',		'0',	'0',	'0')  ");
		
		// Matches the row above in every column except modelnumber, OSname and headlength ('800'
		// here against '1000' there).
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ALPS G9',			'2.3',		'800',		'0',		'8000',		'8000',		'1',		'0',		'0',		'8000',		'8000',			'1',		'85',		'0',	'0',	'0')  ");
		
		// playtime is '200' here, the largest playtime value in the method. Elsewhere it is '0',
		// except '1' in the two HTC T528 rows.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('SPREADTRUM DESAY TS1018', '4.0.3',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'200',	'0')  ");
		
		// This is the only row whose streamVolume is not '85' (it is '90'). It is also one of the
		// few where oldSendspeed equals a sendspeed above 1, with both set to '2'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('SPRD DESAY TS908',	'4.0.3',	'200',		'0',		'16000',	'16000',	'2',		'1',		'0',		'16000',		'16000',	'2',		'90',		'0',	'0',	'0')  ");

		// Another row later in the method uses this same modelnumber string with OSname '4.1.1'
		// and headlength '300'. A unique constraint on modelnumber would make that later insert
		// throw. Without one, both rows are stored, and which row a reader gets depends on its
		// query.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-U958',	'4.1.2',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// OSname '2.2.1' is the lowest OSname string in the list. OSname values are quoted text,
		// so any comparison on them is a string comparison unless the column's affinity converts
		// them.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCT ALCATEL ONE Touch 986',		'2.2.1',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// Unlike most rows with '44100', sendspeed here is '1' rather than '3' or '4'. Values are
		// set per row and are not derived from inSampleF.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('UNKNOWN HA2ER HW-w910',	'4.0.4',	'800',		'0',		'44100',	'44100',	'1',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// Rows whose inSampleF is '8000' use sendspeed '1', the same value as oldSendspeed.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE GN380',	'2.3.4',	'200',		'0',		'8000',		'8000',		'1',		'1',		'0',		'8000',		'8000',			'1',		'85',		'0',	'0',	'0')  ");

		// Matches the row above except for modelnumber, OSname ('2.3.6') and headlength ('800').
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE GN100',	'2.3.6',	'800',		'0',		'8000',		'8000',		'1',		'1',		'0',		'8000',		'8000',			'1',		'85',		'0',	'0',	'0')  ");

		// Uses the pattern common to many '44100' rows: sendspeed '4', oldSendspeed '1',
		// pausestype '1', and zeros for the last three columns.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('SNDA.COM BAMBOOK S1',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// With inSampleF '16000', sendspeed is '2' here while oldSendspeed stays '1', so current
		// and old speeds differ in this row.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ALPS S01',	'4.2.1',	'300',		'0',		'16000',	'16000',	'2',		'1',		'0',		'16000',		'16000',	'1',		'85',		'0',	'0',	'0')  ");

		// This row and the next differ only in modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('UNKNOWN Q9781L1B3',	'4.4.1',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// The modelnumber 'UNKNOWN I22' is inserted again further down with OSname '4.0.4',
		// isSoundeffect '1' and pausestype '0'. The two rows conflict in those columns, and the
		// same unique-constraint rule as above applies.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('UNKNOWN I22',	'4.4.1',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// Shares the settings of the two rows above; only modelnumber and OSname differ.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('SAMSUNG SGH-T959',	'2.3.5',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// Matches the row above except for modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('SAMSUNG GT-S5570',	'2.3.5',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// The current inSampleF and outSampleF are '44100', but oldInSampleF and oldOutSampleF are
		// '8000', so current and old rates differ. decodeprm and playtime are '1' and
		// streamVolumeflags is '4', values shared only with the 'HTC HTC T528W' row below.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HTC HTC T528D',			'4.0.4',		'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'1',	'4')  ");
		
		// Uses the common '44100' pattern with isSoundeffect '0' and pausestype '1'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('SAMSUNG GT-S7562I',	'4.0.4',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");
		
		// Repeats the three trailing values of the 'HTC HTC T528D' row ('1', '1', '4'), but every
		// sample value here is '8000' and sendspeed is '1'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HTC HTC T528W',			'4.1.1',		'300',		'1',		'8000',		'8000',		'1',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'1',	'4')  ");

		// The modelnumber is joined by a hyphen ('SAMSUNG-SGH-I897') rather than a space. It is
		// stored exactly as written, so any equality match against it must use the same hyphen.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('SAMSUNG-SGH-I897',	'2.3.5',	'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// A '16000' row with sendspeed '2' and oldSendspeed '1'. Its isSoundeffect is '1' and its
		// streamVolumeflags is '4', which the next three rows also use.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HTC DESIRE S',			'2.3.4',		'300',		'1',		'16000',	'16000',	'2',		'1',		'0',		'16000',		'16000',	'1',		'85',		'0',	'0',	'4')  ");
		
		// Shares isSoundeffect '1' and streamVolumeflags '4' with the row above, but uses '44100'
		// with sendspeed '4'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HTC CHACHA A810E',			'2.3.3',		'300',		'1',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'4')  ");
		
		// 'GIONEE E6' is inserted a second time later with OSname '4.1.1', isSoundeffect '0',
		// sendspeed '3', decodeprm '1' and streamVolumeflags '0'. Which settings a reader sees
		// depends on the table's constraints and the reading query.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE E6',			'4.2.3',		'300',		'1',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'4')  ");
		
		// Same values as the row above apart from modelnumber and OSname.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('YULONG 8730',			'4.1.1',		'300',		'1',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'4')  ");
		
		// This is the last row with streamVolumeflags '4'; the rows after it set that column to
		// '0'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('UNKNOWN K-TOUCH W760',			'4.0.4',		'300',		'1',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'4')  ");

		// Pairs '44100' with sendspeed '1' and pausestype '0'. From here through the 'OPPO R819T'
		// row, isSoundeffect is '1' and pausestype is '0'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HUAWEI P6-C00',			'4.4.2',		'300',		'1',		'44100',	'44100',	'1',		'0',		'0',		'44100',			'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// This row and the ZTE and HUAWEI rows that follow share isSoundeffect '1', sendspeed '4'
		// and pausestype '0'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ZTE V955',			'4.4.2',		'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',			'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// OSname '2.3.5' differs from its neighbours, but every other setting matches the ZTE row
		// above.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('LENOVO LENOVO A298T',			'2.3.5',		'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',			'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// Identical to the row above apart from modelnumber and OSname.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ZTE U930',			'4.0.3',		'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',			'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// Identical to the ZTE rows around it apart from modelnumber and OSname.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HUAWEI HN3-U01',			'4.2.2',		'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',			'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// Identical to the row above apart from modelnumber and OSname.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ZTE V889D',			'4.0.4',		'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',			'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// The modelnumber differs from the earlier 'UNKNOWN Q9781L1B3' only in its last character.
		// Both rows are stored, and only an exact string match tells them apart.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('UNKNOWN Q9781L1BC',			'4.0.4',		'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',			'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// This is the second 'UNKNOWN I22' row; its OSname, isSoundeffect and pausestype differ
		// from the first.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('UNKNOWN I22',			'4.0.4',		'300',		'1',		'44100',	'44100',	'4',		'0',		'0',		'44100',			'44100',	'1',		'85',		'0',	'0',	'0')  ");

		// Pairs '16000' with sendspeed '4', whereas the other '16000' rows use '2'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('OPPO R819T',			'4.2.1',		'300',		'1',		'16000',	'16000',	'4',		'0',		'0',		'16000',			'16000',	'1',		'85',		'0',	'0',	'0')  ");

		// Here sendspeed is '3' and decodeprm is '1', with isSoundeffect back to '0'. Many later
		// rows follow this combination.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCT TCL S600',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Differs from the row above only in modelnumber and in sendspeed ('4' instead of '3').
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCT TCL S700',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Returns to sendspeed '3'; otherwise identical to the 'TCT TCL S600' row.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCT TCL S950',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Identical to the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCT TCL S960',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Identical to the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCT TCL J720',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// This row begins a run of HISENSE models with OSname '4.1.1', sendspeed '4' and decodeprm
		// '1'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-X6T',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-E926',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-EG929',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// The next statement inserts exactly the same sixteen values, so without a unique
		// constraint the table holds two identical rows for this model, and with one the second
		// insert throws.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-EG936D',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same statement as the one above, word for word.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-EG936D',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the other HISENSE '4.1.1' rows apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-E956Q',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-E968',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-EG970',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-EG98C',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-T928',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Unlike the HISENSE rows around it, sendspeed here is '3' rather than '4'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-T950',	'4.1.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Back to sendspeed '4'; otherwise the same as the HISENSE rows above.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-T959',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-T967',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-T968S',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// The modelnumber has no 'HS-' part, unlike 'HISENSE HS-U929' a few rows below, so an
		// exact match treats the two as different strings.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE U929',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the HISENSE rows above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-U950',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// This is the second 'HISENSE HS-U958' row. It differs from the first in OSname ('4.1.1'
		// instead of '4.1.2') and headlength ('300' instead of '200').
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-U958',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the HISENSE rows above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-U970',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('HISENSE HS-U929',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// This is the second 'GIONEE E6' row; see the note on the first for how the two coexist.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE E6',	'4.1.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// A run of GIONEE rows follows, alternating sendspeed between '3' and '4', with decodeprm
		// '1' in each.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE GN137',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Uses sendspeed '3'; otherwise the same as the row above.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE GN180',	'4.1.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE GN305',	'4.1.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Back to sendspeed '4' for this model.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE GN705T',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE GN708W',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE GN9000',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE C605',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// A '16000' row with sendspeed '2' and oldSendspeed '1'; every other column matches the
		// GIONEE rows above.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ASUS ASUS_Z00ADB',	'4.1.1',	'300',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

		// The modelnumber contains a space inside 'TOU CH', and it is stored exactly so. The
		// '8000' values pair with sendspeed '1'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('K-TOUCH TOU CH 5',	'4.2.1',	'300',		'0',		'8000',		'8000',		'1',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ZWX NX',	'4.2.1',	'300',		'0',		'8000',		'8000',		'1',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'0',	'0')  ");

		// The modelnumber holds two spaces after 'ESZS'. The stored text keeps both spaces, so a
		// lookup with a single space would not match it by equality.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ALPS ESZS  S801 RYB',	'4.4.4',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// From here to the end of the method, isSoundeffect is '1' in every row, combined with
		// decodeprm '1'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE V188',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('MEITU MK150',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('PIONEER S90W',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// This statement ends with a single trailing space instead of two, and SQLite ignores
		// either.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCL I718M',	'4.4.4',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0') ");

		// The modelnumber 'K2S' has no maker word before the model, unlike most rows. It is stored
		// as written.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('K2S',	'4.2.2',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0') ");

		// Same values as the row above apart from modelnumber.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('IUNI U3',	'4.2.2',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0') ");

		// The current values are '8000' with sendspeed '1', while oldInSampleF and oldOutSampleF
		// are '44100', so current and old rates differ.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ALPS R805',	'4.2.2',	'300',		'1',		'8000',	'8000',	'1',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0') ");

		// Uses the shared '44100' and sendspeed '3' settings of the rows above.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('YOTA DEVICES LIMITED YD206',	'4.4.2',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0') ");

		// Same values as the row above apart from modelnumber and OSname.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('GIONEE E3T',	'4.2.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0') ");

		// Follows the 'ALPS R805' layout: current rates '8000', old rates '44100'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('K-TOUCH M6',	'4.4.2',	'300',		'1',		'8000',	'8000',	'1',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0') ");

		// Here current and old rates are both '8000', unlike the two '8000' rows just above, whose
		// old rates are '44100'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCL P689L',	'4.4.4',	'300',		'1',		'8000',	'8000',	'1',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'0',	'0') ");

		// A '16000' row with sendspeed '2' but old rates '44100'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('LETV X600',	'5.0',	'300',		'1',		'16000',	'16000',	'2',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// OSname is '5.0' here but '5.0.0' in the next row. These are different strings, so an
		// exact comparison on OSname treats them as distinct.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('LETV X800',	'5.0',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber and OSname.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('LETV X900',	'5.0.0',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// headlength is '400' here, a value no other row uses. The rates follow the '16000' and
		// sendspeed '2' pattern with old rates '44100'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('ONEPLUS ONE A2001',	'5.1.1',	'400',		'1',		'16000',	'16000',	'2',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

		// All rates are '8000' with sendspeed '1', the same layout as the 'TCL P689L' row.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCL M2L',	'4.4.4',	'300',		'1',		'8000',	'8000',	'1',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'0',	'0')  ");

		// Current rates are '44100' with sendspeed '3', while old rates are '8000'. This is the
		// reverse of the 'ALPS R805' layout.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('DOOV T21',	'5.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'0',	'0')  ");

		// Same values as the row above apart from modelnumber and OSname.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('TCL P588L',	'5.0.2',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'0',	'0')  ");

		// This is the last insert, so a caller's transaction can be committed once this statement
		// returns. The row pairs current '16000' with sendspeed '2' and old rates '8000'.
		db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
				" values('SMARTISAN YQ601',	'4.4.4',	'300',		'1',		'16000',	'16000',	'2',		'0',		'0',		'8000',		'8000',			'1',		'85',		'1',	'0',	'0')  ");
	
	}
}
