/* Plain stand-in for the Facebook SDK's link share content: just the values set on its Builder. */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private Uri contentUrl;
    private Uri imageUrl;
    private String contentDescription;
    private String contentTitle;

    public Uri getContentUrl() {
        return contentUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            content.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            content.contentTitle = contentTitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        /**
         * Unlike the SDK, whose build() makes a new object, this returns the builder's one
         * instance, so later setter calls also change content already built.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
