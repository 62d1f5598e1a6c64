// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.view;

/**
 * Kind of resource a @ResInject field receives. The app only injects strings.
 */
public enum ResType {
	String
}
