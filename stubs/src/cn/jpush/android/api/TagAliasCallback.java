// Stand-in for JPush (cn.jpush.android.api.TagAliasCallback): answers a setAlias call; code 0 is
// success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
