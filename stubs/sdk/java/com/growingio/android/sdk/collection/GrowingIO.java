// Stand-in for the GrowingIO analytics SDK: the tracker entry point, records nothing.
package com.growingio.android.sdk.collection;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored here; GrowingIO records it.
     */
    public void setUserId(String userId) {
    }
}
