/*
 * Lets a component receive the Android Context it needs after construction.
 */
package com.zaltadex.cds.auth.support;

import android.content.Context;

public interface RequiresApplicationContext {
    public void setContext(Context context);
}
