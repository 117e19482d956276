// Stand-in for the push SDK's JPushInterface (cn.jpush.android.api): there is no push service here, so it
// logs the alias and tags it is given for this app and calls back with code 0 (success).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		Log.i("JPushInterface", "alias=[" + alias + "] tags=" + tags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
