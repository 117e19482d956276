package com.elvotro.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvotro.android.model.HUAWEI;
import com.elvotro.android.model.OPPO;
import com.elvotro.android.model.OtherModel;
import com.elvotro.android.model.SAMSUNG;
import com.elvotro.android.model.SONY;
import com.elvotro.android.model.VIVO;
import com.elvotro.android.model.XIAOMI;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The SDK's SQLite store of phone tuning rows. Every table DBBean.needInitTables names gets one
 * TEXT column per public field of its bean class. Conditions are maps of "column op" (for example
 * "modelnumber=") to a value; the values go in as parameters.
 */
public class DBManager extends SQLiteOpenHelper {

	public static final String DB_NAME = "elvotro_sdk.db";
	private static final Pattern CONDITION = Pattern.compile("\\s*([A-Za-z_][A-Za-z0-9_]*)\\s*(=|==|!=|<>|<=|>=|<|>)\\s*");
	private static DBManager instance;
	private final Context context;

	/** One manager per application (a new application, as in each test, gets a new one). */
	public static synchronized DBManager GetInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app)
			instance = new DBManager(app);
		return instance;
	}

	private DBManager(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Map.Entry<String, String> t : DBBean.needInitTables.entrySet()) {
			StringBuilder sql = new StringBuilder("create table if not exists ").append(t.getKey()).append(" (");
			List<Field> fields = columns(beanClass(t.getKey()));
			for (int i = 0; i < fields.size(); i++)
				sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName()).append(" TEXT");
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Seeds TB_PHONE_PARAMETER with the rows the phone model classes carry, all or nothing. */
	public synchronized void init() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(DBBean.TB_PHONE_PARAMETER, null, null);
			SAMSUNG.insert(db);
			HUAWEI.insert(db);
			XIAOMI.insert(db);
			OPPO.insert(db);
			VIVO.insert(db);
			SONY.insert(db);
			OtherModel.insert(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<DBParameter> queryDBParameterList(Map<String, String> conditions) {
		List<DBParameter> list = new ArrayList<DBParameter>();
		for (Object o : queryBeanList(DBBean.TB_PHONE_PARAMETER, conditions))
			list.add((DBParameter) o);
		return list;
	}

	/** Rows of table matching every condition (all rows for null), as beans of the table's class. */
	public synchronized List<Object> queryBeanList(String table, Map<String, String> conditions) {
		Class<?> cls = beanClass(table);
		List<String> args = new ArrayList<String>();
		String where = where(conditions, args);
		List<Object> list = new ArrayList<Object>();
		Cursor c = getReadableDatabase().query(table, null, where, args.toArray(new String[0]), null, null, null);
		try {
			while (c.moveToNext()) {
				Object bean = cls.getDeclaredConstructor().newInstance();
				for (Field f : columns(cls)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0)
						f.set(bean, c.getString(i));
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** Adds the bean's non-null fields as one row; returns the row id, -1 on failure. */
	public synchronized long insert(String table, Object bean) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(beanClass(table))) {
				Object v = f.get(bean);
				if (v != null)
					values.put(f.getName(), v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return getWritableDatabase().insert(table, null, values);
	}

	/** Deletes the rows matching every condition; returns how many went. */
	public synchronized int del(String table, Map<String, String> conditions) {
		beanClass(table);
		List<String> args = new ArrayList<String>();
		return getWritableDatabase().delete(table, where(conditions, args), args.toArray(new String[0]));
	}

	private static String where(Map<String, String> conditions, List<String> args) {
		if (conditions == null || conditions.isEmpty())
			return null;
		StringBuilder sql = new StringBuilder();
		for (Map.Entry<String, String> e : conditions.entrySet()) {
			java.util.regex.Matcher m = CONDITION.matcher(e.getKey());
			if (!m.matches())
				throw new IllegalArgumentException("bad condition: " + e.getKey());
			sql.append(sql.length() == 0 ? "" : " and ").append(m.group(1)).append(' ').append(m.group(2)).append(" ?");
			args.add(e.getValue());
		}
		return sql.toString();
	}

	private static Class<?> beanClass(String table) {
		String name = DBBean.needInitTables.get(table);
		if (name == null)
			throw new IllegalArgumentException("unknown table: " + table);
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> columns(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getFields())
			if (!Modifier.isStatic(f.getModifiers()) && f.getType() == String.class)
				list.add(f);
		return list;
	}
}
