// Stand-in for ShareSDK's third-party login helper (cn.sharesdk.login.UserInfo): only the members this app calls.
package cn.sharesdk.login;

/**
 * User data of a platform sign-in. This stand-in never produces one.
 */
public class UserInfo {
}
