// Stand-in for the NetEase NIM SDK's StatusCode (not served by any registry): the IM login states the
// app reads.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /** Not logged in, or logged out. */
    UNLOGIN,
    /** Logged in: chats can be opened. */
    LOGINED
}
