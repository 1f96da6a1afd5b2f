package com.nordenor.android.sdk.loader;

/**
 * The class loader under the name some adapters use; see ClassLoaderHelper.
 */
public class ClassLoaderManager extends ClassLoaderHelper {

    private static final ClassLoaderManager INSTANCE = new ClassLoaderManager();

    public static ClassLoaderManager getInstance() {
        return INSTANCE;
    }
}
