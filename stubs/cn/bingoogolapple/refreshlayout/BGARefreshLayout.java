// Stand-in for BGA refresh layout (cn.bingoogolapple.refreshlayout, not served by any registry
// here): the vertical layout around a chat list and the delegate interface its screens implement.
// The screens here hand it neither a delegate nor a header holder, so it lays out its children
// like a vertical LinearLayout.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        /** Starts a refresh when the list is pulled down. */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Returns true when a load was started and the layout should show it. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
