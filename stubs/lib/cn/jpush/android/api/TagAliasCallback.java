// Stand-in for the JPush Android client's TagAliasCallback: the answer to setAliasAndTags
// (0 on success, with the alias and tags the push service now holds).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
