// Stand-in for the push SDK's TagAliasCallback (cn.jpush.android.api): the result of setting an alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
