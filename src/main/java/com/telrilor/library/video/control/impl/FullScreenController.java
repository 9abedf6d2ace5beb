/*
 * Specialises StandardVideoController for a full-screen page. Its click handler responds only to
 * lock, play or replay, and back, which closes the hosting Activity. When the player reports
 * full-screen state, the full-screen toggle is hidden and the bottom bar gets right padding.
 */
package com.telrilor.library.video.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telrilor.library.R;
import com.telrilor.library.video.helper.PlayerUtils;

public class FullScreenController extends StandardVideoController {

    public FullScreenController(Context context) {
        super(context);
    }

    public FullScreenController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock) {
            doLockUnlock();
        }
        else if (id == R.id.iv_play || id == R.id.iv_replay) {
            doPauseResume();
        }
        else if (id == R.id.back){
            // The Activity lookup is used without a null check before finish().
            PlayerUtils.scanForActivity(getContext()).finish();
        }
    }
    @Override
    public void setPlayerState(int playerState) {
        // Base handling runs first. PLAYER_FULL_SCREEN then hides the full-screen button and adds 10dp of
        // right padding to the bottom bar.
        super.setPlayerState(playerState);

        if (playerState == PLAYER_FULL_SCREEN) {
            mFullScreenButton.setVisibility(GONE);

            //设置内边距
            mBottomContainer.setPadding(0, 0, PlayerUtils.dp2px(getContext(), 10), 0);
        }
    }
}
