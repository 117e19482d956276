/*
 * Reports whether a version string fully matches any of three fixed regular-expression patterns.
 */
package com.elvotro.android.data;

public class AishuaVer {

	
	private static String[] VERLIST={"vAC3.00","vAC3.01","TAC3.00"};
	
	
	public static boolean mathes(String ver){
		for(int i=0;i<VERLIST.length;i++){
			if(ver.matches(VERLIST[i])){
				return true;
			}
		}
		return false;
	}
	
	
	
	
}
