/*
 * Holds table name constants and a static map from each to the fully qualified name of a bean
 * class in this package, filled once at class load; primaryKey gets no entries here.
 */
package com.elvotro.android.db;

import java.util.HashMap;
import java.util.Map;

public final class DBBean {

	public static final String TB_PHONE_PARAMETER ="TB_PHONE_PARAMETER";
	public static final String TB_AISHUAVERSION ="TB_AISHUAVERSION";
	
	public static Map<String, String> needInitTables = new HashMap<String, String>(1);
	public static Map<String, String> primaryKey = new HashMap<String, String>(1);
	static {

		needInitTables.put(TB_PHONE_PARAMETER, "com.elvotro.android.db.DBParameter");
		needInitTables.put(TB_AISHUAVERSION, "com.elvotro.android.db.AISHUAVersion");

	}
}
