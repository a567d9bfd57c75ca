// Stand-in for the ShareSDK library (not served here): only the members this app calls. Sharing and
// third-party sign-in are not available here: every request ends in the listener's onError.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
