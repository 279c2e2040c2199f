// Stand-in for the Gensee VOD SDK: nothing is held, so release does nothing.
package com.gensee.vod;

public class VodSite {
    public static void release() {
    }
}
