/*
 * Plain stand-in for Google+ PlusShare: the Builder fills a "com.google.android.gms.plus.SHARE"
 * Intent whose String extras carry what was set.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Setters add String extras to the one Intent the Builder holds and return the Builder, so
 * getIntent gives that same Intent.
 */
public final class PlusShare {

    public static class Builder {
        private final Intent intent = new Intent("com.google.android.gms.plus.SHARE");

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.putExtra("type", type);
            return this;
        }

        public Builder setText(String text) {
            intent.putExtra("text", text);
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description,
                Uri thumbnail) {
            intent.putExtra("deep_link_id", deepLinkId).putExtra("title", title)
                    .putExtra("description", description)
                    .putExtra("thumbnail", thumbnail.toString());
            return this;
        }

        public Builder setContentUrl(Uri url) {
            intent.putExtra("url", url.toString());
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
