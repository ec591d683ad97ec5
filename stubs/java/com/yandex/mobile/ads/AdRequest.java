// Stand-in for the Yandex Ads request (not the SDK): it carries nothing.
package com.yandex.mobile.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
