// Stand-in for the push SDK's JPushInterface (cn.jpush.android.api): there is no push service here, so it
// keeps the alias and tags it is given for this app and calls back with code 0 (success), logging the alias.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	private static String alias;
	private static Set<String> tags;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		Log.i("JPushInterface", "alias=[" + JPushInterface.alias + "] tags=" + JPushInterface.tags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
