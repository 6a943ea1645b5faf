package com.vs.commontools.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that holds its owner weakly, so pending messages do not keep it alive.
 * Subclasses read the owner with {@code getReference().get()}, which is null once it is gone.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> mReference;

    public WeakHandler(T reference) {
        super(Looper.getMainLooper());
        mReference = new WeakReference<T>(reference);
    }

    public WeakReference<T> getReference() {
        return mReference;
    }
}
