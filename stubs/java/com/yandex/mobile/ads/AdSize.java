// Stand-in for the Yandex Ads banner sizes (not the SDK).
package com.yandex.mobile.ads;

public class AdSize {
    /**
     * These sizes carry no width or height, unlike the SDK's 320×50 and 300×250 banners.
     */
    public static final AdSize BANNER_320x50 = new AdSize();
    public static final AdSize BANNER_300x250 = new AdSize();
}
