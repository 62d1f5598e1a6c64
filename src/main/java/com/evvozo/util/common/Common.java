/*
 * String keys for stored first-run and account settings. Each value equals its constant's name.
 */
package com.evvozo.util.common;

public class Common {

    /**
     * 是否是第一次
     */
    public static final String KEY_FIRST = "KEY_FIRST";

    /**
     * 账号
     */
    public static final String KEY_ACCOUNT = "KEY_ACCOUNT";

    /**
     * 密码
     */
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    
    /**
     * 默认账号
     */
    public static final String KEY_DEFAULT_ACCOUNT = "KEY_DEFAULT_ACCOUNT";

    /**
     * 默认密码
     */
    public static final String KEY_DEFAULT_PASSWORD = "KEY_DEFAULT_PASSWORD";

}
