// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.bitmap.callback;

/**
 * Where a bitmap given to onLoadCompleted came from.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
