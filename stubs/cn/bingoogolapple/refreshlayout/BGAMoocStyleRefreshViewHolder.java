// Stand-in for BGA refresh layout (cn.bingoogolapple.refreshlayout, not served by any registry
// here): the settings of the "mooc" style refresh header (its image and the colour it fills to),
// kept for the layout that is given this holder.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;

public class BGAMoocStyleRefreshViewHolder {

    private final Context mContext;
    private final boolean mIsLoadingMoreEnabled;
    private int mOriginalImageResId;
    private int mUltimateColorResId;

    public BGAMoocStyleRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public void setOriginalImage(int resId) {
        mOriginalImageResId = resId;
    }

    public void setUltimateColor(int resId) {
        mUltimateColorResId = resId;
    }
}
