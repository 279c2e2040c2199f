// Stand-in for the GrowingIO analytics SDK: marker annotation for instrumented methods.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
