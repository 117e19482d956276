/*
 * Seeds TB_PHONE_PARAMETER with a fixed list of parameter rows keyed by handset model string,
 * using plain INSERT statements run one after another on a database the caller supplies. The
 * single static method keeps no state and needs no instance. Every statement names the same
 * sixteen columns in the same order and supplies sixteen quoted literals, which are matched to
 * those columns by position. Nothing checks for existing rows, so a second call runs every insert
 * again. An exception from any statement stops the rest, while the statements before it have
 * already executed unless the caller wrapped the run in a transaction.
 */
package com.elvotro.android.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has no fields and declares no constructor, so the static insert call is its only use shown.
 * TB_PHONE_PARAMETER must already exist with all sixteen named columns before that call, or the
 * first execSQL throws SQLException and no row is written; a null db fails the same way with a
 * NullPointerException at that first call.
 */
public class SAMSUNG {

    /**
     * Inserts the audio/communication parameters of known Samsung phone models into TB_PHONE_PARAMETER.
     */
    public static void insert(SQLiteDatabase db){
        // Each call builds one INSERT from three string literals that Java joins at compile time
        // into a single statement. execSQL runs exactly that one statement and throws SQLException
        // if it fails, which ends the method before any later insert. The sixteen values fill the
        // sixteen listed columns by position, so adding, dropping or reordering a column means
        // editing the column list and the values of every statement alike. This row also sets the
        // shape most rows follow: '200', '0', 44100 in and out, '4', '0', '0', 44100 twice, '1',
        // '85', '0', '0', '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-B5330',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Only row with headlength '100' and the only one with lastreading '1'. It is also the
        // only row that pairs 44100 with sendspeed '1'; every other column matches the common
        // shape.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I5800',	'2.3.6',	'100',		'0',		'44100',	'44100',	'1',		'0',		'1',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // First row that uses 16000 for all four in/out columns. Its sendspeed is '2', and every
        // row in this method whose inSampleF is 16000 carries that same sendspeed.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8150',	'2.3.6',	'200',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'0',	'0',	'0')  ");

        // Differs from the common shape only in decodeprm, which is '1' here.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8250',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // The tabs between the quoted literals are only layout: SQL ignores whitespace between
        // tokens, so realigning them changes nothing. A space or tab placed inside the quotes, by
        // contrast, would become part of the stored text.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9001',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Uses 8000 for all four in/out columns with sendspeed '1', the pairing every row with
        // inSampleF 8000 follows in this method. It is also one of the few rows with pausestype
        // '1', here together with headlength '300' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9003',	'2.2.2',	'300',		'0',		'8000',	'8000',	'1',		'1',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Identical to the preceding row in every column except modelnumber, so the two stay in
        // step only if they are edited together.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9008L',	'2.2.2',	'300',		'0',		'8000',	'8000',	'1',		'1',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.1.2'. A value such as '4.1.2' cannot be read as a number, so
        // it stays text whatever type the column was declared with.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG NEXUS S',	'4.1.2',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // This model string lacks the letter-dash prefix that the neighbouring model strings use.
        // The value is stored exactly as written, including its case and the single space after
        // SAMSUNG.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG I9023',	'4.0.4',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '2.3.5'; no column other than modelnumber and OSname departs
        // from it.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9100G',	'2.3.5',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Only headlength departs from the common shape, at '500'. The other row with '500' also
        // keeps 44100 and sendspeed '4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9103',	'2.3.4',	'500',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // An 8000 row with headlength '200' and pausestype '0', unlike the earlier 8000 rows,
        // which set pausestype '1' and headlength '300'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9108',	'2.3.4',	'200',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape again. Rows like this differ from each other only in modelnumber and
        // OSname, so any bulk change to the shared values has to touch many near-identical
        // statements.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I919',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");


        // Common shape with OSname '4.1.0'. A single quote inside any value would end the SQL
        // literal early, so a model string containing one has to be written with the quote
        // doubled.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GALAXY NEXUS',	'4.1.0',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // First row whose current and old in/out values differ. inSampleF and outSampleF are 32000
        // while oldInSampleF and oldOutSampleF stay at 8000, and sendspeed '4' sits beside
        // oldSendspeed '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9268',	'4.1.2',	'200',		'0',		'32000',	'32000',	'4',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '800' with the 8000 and sendspeed '1' pairing. Across every statement in this
        // method oldSendspeed is '1', streamVolume is '85' and streamVolumeflags is '0', so no row
        // stands apart through those three columns.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9300',	'4.1.2',	'800',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // A 16000 row with OSname '4.2.2' and decodeprm '0'. It matches the earlier 16000 row in
        // every column except modelnumber and OSname.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9500',	'4.2.2',	'200',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'0',	'0',	'0')  ");

        // Same values as the row before except OSname, which is '4.3' here.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9505',	'4.3',	'200',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'0',	'0',	'0')  ");

        // A 16000 row for SAMSUNG SM-N9005 with OSname '4.3'. The same model string is inserted
        // again near the end with OSname '4.4.2', 44100 and decodeprm '1', and this method
        // executes both statements.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9005',	'4.3',	'200',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '2.3.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S5660',	'2.3.4',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // This model string has no SAMSUNG prefix, unlike most rows, and is stored exactly as
        // written. Otherwise it follows the common shape, with OSname '2.2.1' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('GT-S5670',	'2.2.1',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '2.3.4'. All sixteen values except modelnumber equal those of
        // the row two statements earlier.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S5830',	'2.3.4',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // An 8000 row with pausestype '1', headlength '300' and decodeprm '1'. This is the same
        // value set as the two 8000 rows near the top of the method, except that OSname is '2.3.6'
        // here.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S5830I',	'2.3.6',	'300',		'0',		'8000',	'8000',	'1',		'1',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before. The model string SAMSUNG GT-S5831I is inserted a second
        // time further down with headlength '200', 44100 and sendspeed '4', and both statements
        // run.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S5831I',	'2.3.6',	'300',		'0',		'8000',	'8000',	'1',		'1',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '2.3.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S5838',	'2.3.4',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Combines headlength '800' with 44100, pausestype '1' and decodeprm '1'. It is one of the
        // pausestype '1' rows that keeps the 44100 values rather than 8000.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S6102E',	'2.3.6',	'800',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '500' with decodeprm '1'; every other column follows the common shape.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S6358',	'2.3.6',	'500',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '400' in a 2.3.6 row. The model string ends in a lowercase letter and is
        // stored with that case.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S6500d',	'2.3.6',	'400',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape except decodeprm, which is '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7500',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.0'. SAMSUNG GT-S7562 appears again later with OSname
        // '4.0.4', headlength '300', 8000 and sendspeed '1', and both inserts execute.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7562',	'4.0',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '4.1.2' and decodeprm '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8190N',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Keeps 44100 but sets sendspeed '3'. The same model string is inserted again later as an
        // 8000 row with headlength '300', sendspeed '1' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8262D',	'4.1.2',		'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '4.1.2'. This model string is inserted again later with
        // headlength '300', sendspeed '2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8552',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // 44100 with sendspeed '3' and decodeprm '0'. Sendspeed values in this method range from
        // '1' to '4'; rows with 44100 use '2', '3' or '4', apart from the single row that uses
        // '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9082',	'4.1.2',		'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '4.1.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9105P',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '4.2.2' and decodeprm '0'. A later statement inserts the same
        // model string with decodeprm '1' and all other values equal.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9158',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // An 8000 row with headlength '200', pausestype '0' and decodeprm '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9200',	'4.2.2',		'200',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // Current values of 32000 over old values of 8000, like the earlier 32000 row. Here,
        // though, headlength is '300', OSname is '4.1.1' and decodeprm is '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9260',	'4.1.1',	'300',		'0',		'32000',	'32000',	'4',		'0',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // Same values as the 8000 row two statements back, except OSname '4.0.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9308',	'4.0.4',	'200',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '2.3.6'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-N7000',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '4.1.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-N7100',	'4.1.2',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Headlength '300' and sendspeed '3' with 44100; decodeprm stays '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-N7102',	'4.1.2',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '4.1.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-N7108',	'4.1.2',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // 44100 with sendspeed '2', under OSname '4.0.4'. Sendspeed '2' otherwise appears mostly
        // on 16000 rows.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7568',	'4.0.4',	'200',		'0',		'44100',	'44100',	'2',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // 44100 with sendspeed '3' and decodeprm '0'. A later insert for the same model string
        // uses headlength '300', sendspeed '4' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7572',	'4.1.2',	'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // 44100 with sendspeed '3', under OSname '4.2.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9508',	'4.2.2',	'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape except decodeprm '1'. In the statements from here to the end, decodeprm is
        // '1' in most rows.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9128E',	'4.2.2',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Current values of 44100 over old values of 8000, with playtime '150'. It is one of only
        // three rows with a non-zero playtime. The same model string is inserted again later with
        // old values of 44100 and playtime '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9152',	'4.2.2',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'150',	'0')  ");

        // 32000 in all four in/out columns, with sendspeed '4' and decodeprm '1'. Unlike the
        // earlier 32000 rows, the old values here equal the current ones.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9082I',	'4.1.2',		'200',		'0',		'32000',		'32000',	'4',		'0',		'0',		'32000',		'32000',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '800', 32000 throughout, and playtime '200'. A later insert for this model
        // string has headlength '300', 16000, sendspeed '2' and playtime '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S6818',	'4.1.2',		'800',		'0',		'32000',		'32000',	'4',		'0',		'0',		'32000',		'32000',	'1',		'85',		'1',	'200',	'0')  ");

        // Common shape with OSname '4.2.2' and decodeprm '1'. The same model string is inserted
        // again later with OSname '4.1.2' and all other values the same.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8558',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // 32000 throughout, with decodeprm '1'. A later insert for this model string has
        // headlength '300' and 44100 instead.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7566',	'4.0.4',		'200',		'0',		'32000',		'32000',	'4',		'0',		'0',		'32000',		'32000',	'1',		'85',		'1',	'0',	'0')  ");

        // Only row with headlength '250'; a 16000 row with sendspeed '2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8268',	'4.1.2',		'250',		'0',		'16000',		'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape except decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S6812I',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.2.2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9502',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.1.2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7562C',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-S5831I: headlength '200', 44100 and sendspeed '4', where the
        // first had '300', 8000 and '1'. Both rows keep pausestype '1' and decodeprm '1', and this
        // method executes both statements.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S5831I',	'2.3.6',		'200',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.2.2' and decodeprm '1'. A later statement inserts this same
        // model string with all sixteen values identical.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9128I',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // 32000 throughout, with decodeprm '0'. This model string is inserted again later as a
        // 16000 row with headlength '300' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7898',	'4.1.2',		'200',		'0',		'32000',		'32000',	'4',		'0',		'0',		'32000',		'32000',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with decodeprm '1', under OSname '4.1.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9100',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with decodeprm '1'. A later insert of the same model string differs only in
        // headlength, which is '300' there.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S6812C',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.1.2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9128',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // 32000 throughout, with sendspeed '3'. The four rows after it share OSname '4.3' and the
        // 32000 values, each using sendspeed '3' or '4'. This model string is inserted again later
        // with OSname '4.4.2' and 44100.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9009',	'4.3',		'200',		'0',		'32000',		'32000',	'3',		'0',		'0',		'32000',		'32000',	'1',		'85',		'1',	'0',	'0')  ");

        // 32000 throughout, with sendspeed '4' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9008',	'4.3',		'200',		'0',		'32000',		'32000',	'4',		'0',		'0',		'32000',		'32000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before except sendspeed '3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9006',	'4.3',		'200',		'0',		'32000',		'32000',	'3',		'0',		'0',		'32000',		'32000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row two statements back, with sendspeed '4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9002',	'4.3',		'200',		'0',		'32000',		'32000',	'4',		'0',		'0',		'32000',		'32000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same sixteen values as the row before, apart from the model string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9008S',	'4.3',		'200',		'0',		'32000',		'32000',	'4',		'0',		'0',		'32000',		'32000',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with decodeprm '1' and playtime '300', the largest playtime in the method.
        // A later insert for this model string has headlength '300', sendspeed '3' and playtime
        // '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3502',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'300',	'0')  ");

        // Largest headlength in the method, '1000', combined with pausestype '1' and 44100.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3508',	'4.1.2',		'1000',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.1.2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3509',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '2.2.2' and decodeprm '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I5508',	'2.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '2.3.5' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I509',	'2.3.5',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '2.3.6' and decodeprm '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I519',	'2.3.6',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Another model string without the SAMSUNG prefix, stored as written. It follows the
        // common shape with headlength '300' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SCH-I559',	'2.2.1',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '300' on the common shape, with decodeprm '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I569',	'2.2.2',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Same values as the row before, apart from OSname '2.2.1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I579',	'2.2.1',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '2.3.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I589',	'2.3.4',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '2.3.6'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I619',	'2.3.6',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // OSname is the two-part '2.3', and 44100 is paired with sendspeed '2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I699',	'2.3',		'200',		'0',		'44100',	'44100',	'2',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // 44100 with sendspeed '3' and decodeprm '0'. SAMSUNG SCH-N719 is inserted three times in
        // this method, each time with a different mix of headlength, sendspeed and decodeprm, and
        // every one of those statements executes.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-N719',	'4.1.2',		'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Current values of 44100 over old values of 8000, with sendspeed '2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I739',	'4.1.2',		'200',		'0',		'44100',	'44100',	'2',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // An 8000 row with headlength '300', pausestype '1' and decodeprm '1'. It matches the
        // earlier pausestype '1' 8000 rows apart from OSname '2.2.1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I809',	'2.2.1',		'300',		'0',		'8000',	'8000',	'1',		'1',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with decodeprm '0'. A later insert of this model string sets sendspeed '3'
        // and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I879',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // 44100 with pausestype '1', headlength '200' and decodeprm '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I909',	'2.2.2',		'200',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '2.3.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-T959',	'2.3.4',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with OSname '4.2.2' and decodeprm '1'. A later insert of this model string
        // has OSname '4.3' and sendspeed '3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I959',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.0.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I699I',	'4.0.4',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Common shape with decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I829',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I759',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Current values of 32000 over old values of 8000, with sendspeed '4' and decodeprm '1'.
        // It has the same sixteen values, model string aside, as the first 32000-over-8000 row.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I939D',	'4.1.2',		'200',		'0',		'32000',		'32000',	'4',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // An 8000 row with headlength '300' and pausestype '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-P709',	'4.2.2',		'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with decodeprm '1'. A later insert of this model string has OSname '4.2.2',
        // headlength '300' and sendspeed '3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8580',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG SCH-I879: sendspeed '3' and decodeprm '1', where the first had
        // '4' and '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I879',	'4.1.2',		'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '300' with OSname '4.1.1' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8190',	'4.1.1',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-I8262D, now an 8000 row with headlength '300' and decodeprm
        // '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8262D',	'4.1.2',		'300',		'0',		'8000',		'8000',	'1',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-I8552: headlength '300', 44100 with sendspeed '2', and
        // decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8552',	'4.1.2',		'300',		'0',		'44100',	'44100',	'2',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-I8558, equal to the first except OSname '4.1.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8558',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-I8580: OSname '4.2.2', headlength '300' and sendspeed '3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I8580',	'4.2.2',		'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.2.2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9082C',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // 44100 with sendspeed '3' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9118',	'4.2.2',		'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Repeats the earlier SAMSUNG GT-I9128I statement value for value.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9128I',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-I9152: old values of 44100 and playtime '0', against 8000
        // and '150' in the first.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9152',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-I9158, changing only decodeprm, to '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-I9158',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG SCH-I959: OSname '4.3' and sendspeed '3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-I959',	'4.3',		'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.3' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SPH-L720',	'4.3',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // A 16000 row with headlength '300'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-C101',	'4.2.2',		'300',		'0',		'16000',		'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG SM-G3502: headlength '300', sendspeed '3' and playtime '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3502',	'4.2.2',		'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before. The model string only adds a trailing U, and as a
        // distinct string it is stored as a separate row.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3502U',	'4.2.2',		'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '300' with 44100 and sendspeed '4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3509I',	'4.3',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3568V',	'4.3',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Only row that uses 24000, for both current and old values, here with sendspeed '3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3812',	'4.2.2',		'300',		'0',		'24000',		'24000',	'3',		'0',		'0',		'24000',		'24000',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.2.2' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3818',	'4.2.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // 44100 with sendspeed '2' and headlength '300'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3819D',	'4.1.2',		'300',		'0',		'44100',	'44100',	'2',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.3' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G7108',	'4.3',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // An 8000 row with headlength '300', under OSname '4.4.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G900H',	'4.4.2',		'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // A 16000 row with headlength '200'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G9006V',	'4.4.2',		'200',		'0',		'16000',		'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Current values of 44100 over old values of 16000, with sendspeed '2'. It is the only row
        // whose old values are 16000 while its current ones differ.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G9009D',	'4.4.2',		'200',		'0',		'44100',	'44100',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // A 16000 row with headlength '300'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G9009W',	'4.4.2',		'300',		'0',		'16000',		'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Second of the three SAMSUNG SCH-N719 inserts: sendspeed '4' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-N719',	'4.1.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG SM-N9005: OSname '4.4.2', 44100 and decodeprm '1', against the
        // earlier 16000 row.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9005',	'4.4.2',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Common shape with OSname '4.3' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9008V',	'4.3',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG SM-N9009: OSname '4.4.2' and 44100 in place of 32000, with
        // sendspeed still '3'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9009',	'4.4.2',		'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // 44100 with sendspeed '3', under OSname '4.4.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9109W',	'4.4.4',		'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-S6812C, differing from the first only in headlength, which
        // is '300' here.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S6812C',	'4.1.2',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-S6818: headlength '300', 16000 with sendspeed '2', and
        // playtime '0'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S6818',	'4.1.2',		'300',		'0',		'16000',		'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // An 8000 row with headlength '300' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7278',	'4.1.2',		'300',		'0',		'8000',		'8000',	'1',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-S7562, an 8000 row with OSname '4.0.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7562',	'4.0.4',		'300',		'0',		'8000',		'8000',	'1',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-S7566, now 44100 with headlength '300'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7566',	'4.0.4',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row two statements back, apart from the model string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7568I',	'4.0.4',		'300',		'0',		'8000',		'8000',	'1',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-S7572: headlength '300', sendspeed '4' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7572',	'4.1.2',		'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second insert of SAMSUNG GT-S7898, a 16000 row with headlength '300' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7898',	'4.1.2',		'300',		'0',		'16000',		'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Third SAMSUNG SCH-N719 insert: headlength '300', sendspeed '3' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SCH-N719',	'4.1.2',		'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '400' with 44100 and sendspeed '3', under OSname '5.0.1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G9200',	'5.0.1',		'400',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '300' and sendspeed '3'. SAMSUNG SM-N900 is stored as its own value and is a
        // different string from the longer SM-N900 model strings above.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N900',	'5.0.1',		'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // An 8000 row with headlength '300', under OSname '4.3.1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G3556D',	'4.3.1',		'300',		'0',		'8000',		'8000',	'1',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG GT-S7272C',	'4.3.1',		'300',		'0',		'8000',		'8000',	'1',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the earlier '400' row with OSname '5.0.1', except that OSname is '5.0.2'
        // here.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G9250',	'5.0.2',		'400',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // A 16000 row with headlength '400'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N9106W',	'5.0.2',		'400',		'0',		'16000',		'16000',	'2',		'0',		'0',		'16000',		'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row two statements back.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-E7000',	'5.0.2',		'400',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-A3000',	'5.0.2',		'400',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Headlength '300' and sendspeed '3', under OSname '4.4.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N7508V',	'4.4.4',		'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-N7506V',	'4.4.4',		'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // First row with isSoundeffect '1'. It and each statement after it through the 5.1.1 row
        // set that flag and keep old values at 8000, while their current values are 44100 or
        // 16000.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G5309W',	'4.4.4',		'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G7509',	'4.4.4',		'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // isSoundeffect '1' on a 16000 row with sendspeed '2', over old values of 8000.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-A5009',	'4.4.4',		'300',		'1',		'16000',		'16000',	'2',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // isSoundeffect '1' with 44100 and sendspeed '3'; the same values as the first
        // isSoundeffect row.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G7108V',	'4.4.4',		'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the 16000 isSoundeffect row two statements back.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G5306W',	'4.4.4',		'300',		'1',		'16000',		'16000',	'2',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G5108',	'4.4.4',		'300',		'1',		'16000',		'16000',	'2',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the row before except OSname '4.4.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-C1116',	'4.4.2',		'300',		'1',		'16000',		'16000',	'2',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // A 44100 isSoundeffect row, under OSname '4.4.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G7200',	'4.4.2',		'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // A 16000 isSoundeffect row, under OSname '4.4.4'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G8508S',	'4.4.4',		'300',		'1',		'16000',		'16000',	'2',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Last isSoundeffect '1' row: 44100 over 8000, under OSname '5.1.1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-G9287',	'5.1.1',		'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'8000',		'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Final row, and the only one whose old values, 44100, exceed its current 16000.
        // isSoundeffect is back to '0' and headlength is '400'. Once this statement returns, every
        // statement above has executed in order, and nothing in this method wraps them in a
        // transaction.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) " +
                "values('SAMSUNG SM-J7008',	'5.1',		'400',		'0',		'16000',		'16000',	'2',		'0',		'0',		'44100',		'44100',	'1',		'85',		'1',	'0',	'0')  ");
    }
}
