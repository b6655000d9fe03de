package com.prisaza.dm.android.mapsdk.jni;

/**
 * Hands out the native engine front.
 */
public class NativeAPIProvider {
    public static NativeAPI getInstance() {
        return NativeAPIImpl.getInstance();
    }
}
