// Stand-in for the Yandex Ads banner view (not the SDK): a plain view that keeps its block ID, and
// loads and shows no ad.
package com.yandex.mobile.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private String blockId;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    /**
     * The size is dropped here, while the SDK's view keeps it.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
