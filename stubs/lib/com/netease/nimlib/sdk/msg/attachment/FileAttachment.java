// Stand-in for the NetEase NIM SDK's FileAttachment (not served by any registry): the file fields and
// the toJson hook that the UI kit's SnapChatAttachment fills in.
package com.netease.nimlib.sdk.msg.attachment;

public abstract class FileAttachment {

    /** Local path of the file. */
    protected String path;
    /** Size in bytes. */
    protected long size;
    protected String md5;
    /** Where the uploaded file is fetched from. */
    protected String url;

    /**
     * The attachment as the JSON text a message carries; send is true when packing it for sending.
     */
    public abstract String toJson(boolean send);
}
