/*
 * Lets a data source be identified by a single string from getId.
 */
package com.evvozo.util;

/**
 *可以用String来表示的数据源
 */
public interface ObjectStringIdentifier {
    String getId();
}
