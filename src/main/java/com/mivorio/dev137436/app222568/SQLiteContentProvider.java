/*
 * Abstract ContentProvider base whose only state is a per-thread Boolean, initially null.
 */
package com.mivorio.dev137436.app222568;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();
}
