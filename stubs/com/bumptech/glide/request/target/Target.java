// Stand-in for Glide's Target: the destination a load reports to (an ImageView or a preload).
package com.bumptech.glide.request.target;

public interface Target<R> {
}
