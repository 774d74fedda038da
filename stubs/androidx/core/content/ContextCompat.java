/*
 * Stand-in for androidx.core's ContextCompat: only the permission check this app calls, handed on
 * to the context's own check.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
