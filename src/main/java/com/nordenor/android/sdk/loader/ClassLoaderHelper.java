package com.nordenor.android.sdk.loader;

import android.content.Context;

/**
 * Loads a network SDK's classes by name through the app's class loader, where the SDKs are built in.
 */
public class ClassLoaderHelper {

    private static final ClassLoaderHelper INSTANCE = new ClassLoaderHelper();

    protected ClassLoaderHelper() {
    }

    public static ClassLoaderHelper getInstance() {
        return INSTANCE;
    }

    public Class<?> loadClass(Context context, String className) throws ClassNotFoundException {
        return Class.forName(className, true, context.getClassLoader());
    }
}
