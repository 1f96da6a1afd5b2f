// Stand-in for the obfuscated proxy builder com.a.a.d.a that the Chartboost and RevMob SDKs bundle:
// a(type).a(dexCacheDir).a(handler).a(context) gives an object of the given type whose calls all go
// to the handler. Interfaces get a java.lang.reflect.Proxy, which needs no generated dex; a class
// cannot be subclassed at run time here, so asking for one fails with an IOException.
package com.a.a.d;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class a<T> {

    private final Class<T> type;
    private File dexCache;
    private InvocationHandler handler;

    private a(Class<T> type) {
        this.type = type;
    }

    public static <T> a<T> a(Class<T> type) {
        return new a<>(type);
    }

    public a<T> a(File dexCache) {
        this.dexCache = dexCache;
        return this;
    }

    public a<T> a(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    public T a(Context context) throws IOException {
        if (handler == null) {
            throw new IllegalStateException("no invocation handler");
        }
        if (!type.isInterface()) {
            throw new IOException("cannot build a subclass of " + type.getName() + " in " + dexCache);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
