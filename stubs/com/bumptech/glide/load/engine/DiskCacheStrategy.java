// Stand-in for Glide's DiskCacheStrategy: the ALL strategy a request may name (the stand-in keeps images in memory only).
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
