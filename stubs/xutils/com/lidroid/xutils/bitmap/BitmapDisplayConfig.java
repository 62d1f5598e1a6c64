// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.bitmap;

/**
 * Passed to the BitmapLoadCallBack methods. It carries no settings here: the defaults configured
 * on BitmapUtils apply to every load.
 */
public class BitmapDisplayConfig {
}
