/*
 * Plain stand-in for the Facebook SDK's share dialog: it opens the share screen
 * ("com.facebook.SHARE") for result with the content as String extras.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 7002;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        intent.putExtra("link", content.getContentUrl().toString());
        intent.putExtra("title", content.getContentTitle());
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("picture", content.getImageUrl().toString());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
