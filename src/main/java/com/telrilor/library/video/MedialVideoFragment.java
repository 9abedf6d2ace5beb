/*
 * Plays a video inside this fragment by borrowing the player view that SeamlessPlayerHelper keeps
 * for videoUrl, so playback can carry over from wherever that view was shown before. initView
 * detaches the shared view from its current parent, saves the old controller, parent and scale,
 * and installs a MedialVideoController before adding the view to the local container. release()
 * reverses this: it puts the view back into the saved parent with the saved controller and scale.
 * If the view had no parent, it drops the view from the helper. The setters are read only in
 * initView, so they must be called before the view is created.
 */
package com.telrilor.library.video;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.telrilor.library.R;
import com.telrilor.library.base.BaseFragment;
import com.telrilor.library.utils.GlideUtil;
import com.telrilor.library.video.control.BaseVideoController;
import com.telrilor.library.video.control.impl.MedialVideoController;

/**
 * Opened through ARouter by this path. It is a fragment hosted inside a parent fragment, whose
 * view becomes the player's full-screen host.
 */
@Route(path = "/library/MedialVideoFragment")
public class MedialVideoFragment extends BaseFragment {
    /**
     * Local host for the borrowed player view, centred horizontally across the full width.
     */
    private FrameLayout fl_container;
    private SuVideoView suVideoView;
    private String videoUrl;
    private String imageUrl;
    /**
     * Guards release() so that the finishing-activity onPause and onDestroyView can both call it
     * and only the first call takes effect.
     */
    private boolean isRelease;
    /**
     * When false, release() calls resume on the restored player, so it keeps playing after this
     * page closes. When true, it is left in whatever state it reached here.
     */
    private boolean syncState = true;
    /**
     * When true, the initial mute state is copied from the player's previous controller instead of
     * from the mute field.
     */
    private boolean syncVoice = false;
    private boolean looper = true;
    /**
     * Set when the page hides and the player is already paused, so a later show does not resume a
     * video the user paused.
     */
    private boolean isUserPause;
    private boolean mute = false;
    private boolean anim = true;
    /**
     * Where the shared view lived before this fragment took it. Null means it was not attached
     * anywhere, and release() then releases it in the helper.
     */
    private ViewParent lastparent;
    private BaseVideoController lastVideoController;
    /**
     * Screen scale in effect before this fragment forced the default. It is put back in release().
     */
    private int videoScale;
    private MedialVideoController medialVideoController;
    private VideoFragmentOnLongClick videoFragmentOnLongClick;

    public void setVideoFragmentOnLongClick(VideoFragmentOnLongClick videoFragmentOnLongClick) {
        this.videoFragmentOnLongClick = videoFragmentOnLongClick;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void keepState(boolean keepstate) {
        this.syncState = keepstate;
    }

    public void keepVoice(boolean keepvoice) {
        this.syncVoice = keepvoice;
    }

    public void setLooper(boolean looper) {
        this.looper = looper;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * 是否打开动画
     *
     * @param anim
     */
    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    /**
     * Detaches the shared view for videoUrl from whatever parent it has now, which is this
     * fragment's container when called from release(). The helper creates a new view if none is
     * stored for that URL.
     */
    private void removePlayerFormParent() {
        SuVideoView suVideoView = SeamlessPlayerHelper.getInstance().getSuVideoView(videoUrl);
        ViewParent parent = suVideoView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(suVideoView);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.common_fragment_video_media;
    }

    @Override
    public void initView(View view) {
        // Cleared on each view creation, so a recreated view can be released again.
        isRelease = false;
        try {
            fl_container = view.findViewById(R.id.container);
            suVideoView = SeamlessPlayerHelper.getInstance().getSuVideoView(videoUrl);
            if (getParentFragment() != null) {
                // Lets the player expand into the parent fragment's whole view when it goes full
                // screen.
                suVideoView.setFullScreenView((ViewGroup) getParentFragment().getView());
            }
            ViewParent parent = suVideoView.getParent();
            lastparent = parent;
            // A view can have only one parent, so it must be removed before it is added to
            // fl_container.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent) .removeView(suVideoView);
            }
            // The old controller and screen scale are saved so release() can restore them. Scale
            // is forced to SCREEN_SCALE_DEFAULT while the player is shown here.
            lastVideoController = suVideoView.getVideoController();
            videoScale = suVideoView.getScreenScale();
            suVideoView.setScreenScale(SuVideoView.SCREEN_SCALE_DEFAULT);
            medialVideoController = new MedialVideoController(getContext());
            suVideoView.setVideoController(medialVideoController);
            // Mute source: the mute field when syncVoice is off, or when there is no earlier
            // controller. Otherwise it copies the earlier controller's isMute value.
            if (!syncVoice) {
                medialVideoController.setDefaultVoiceMute(mute);
            } else {
                if (lastVideoController != null) {
                    medialVideoController.setDefaultVoiceMute(lastVideoController.isMute);
                } else {
                    medialVideoController.setDefaultVoiceMute(mute);
                }
            }
            suVideoView.setLooping(looper);
            if (!TextUtils.isEmpty(imageUrl)) {
                GlideUtil.loadNoreplace(getActivity(), imageUrl, medialVideoController.getThumb());
            }
            suVideoView.setUrl(videoUrl);
            // Playback starts even when the page is hidden. It is paused right away so that the
            // page's visibility decides whether playback continues.
            suVideoView.start();
            if (!isVisible()) {
                suVideoView.pause();
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            fl_container.addView(suVideoView, layoutParams);
            if (anim) {
                // Slides the container down from 300 px above its place to its resting position
                // over 300 ms, slowing as it arrives.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fl_container, "translationY", -300, 0);
                objectAnimator.setDuration(300);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.start();
            }
            medialVideoController.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (videoFragmentOnLongClick != null) {
                        videoFragmentOnLongClick.onLongClick(medialVideoController);
                    }
                    // Returning false leaves the long press unconsumed, so the callback runs
                    // without blocking other handling of the gesture.
                    return false;
                }
            });
            // Opening the page in landscape puts the player straight into full screen.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                suVideoView.startFullScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    public boolean isPagePause;

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // While the parent fragment is being removed, visibility changes are ignored so that
        // release() handles the player instead.
        if (getParentFragment() != null && getParentFragment().isRemoving()) return;
        if (isVisibleToUser && getActivity() != null && !getActivity().isFinishing()) {
            if (!isUserPause && suVideoView != null) {
                suVideoView.resume();
            }
        } else {
            if (suVideoView != null && getActivity() != null && !getActivity().isFinishing()) {
                // Hiding while already paused counts as a user pause. For example, if the user
                // pauses and then switches pages, isUserPause becomes true and returning to the
                // page leaves the video paused. If it was playing, it is paused here and
                // isPagePause is set.
                isUserPause = suVideoView.getCurrentPlayState() == SuVideoView.STATE_PAUSED;
                if (!isUserPause) {
                    isPagePause = true;
                    suVideoView.pause();
                } else {
                    isPagePause = false;
                }
            }
        }
    }

    public boolean onBackPressed() {
        // Lets the player consume Back first, for example to leave full screen. The result is
        // false when no player exists yet.
        return suVideoView != null && suVideoView.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    private void release() {
        if (isRelease) return;
        removePlayerFormParent();
        // The -1, -1 sizes are MATCH_PARENT for width and height.
        if (lastparent != null && lastparent instanceof ViewGroup && suVideoView != null) {
            ((ViewGroup) lastparent).addView(suVideoView, -1, -1);
            if (lastVideoController != null) {
                // Hiding first resets the old controller's overlay. It is shown again only when
                // the player is paused, so its controls are visible.
                lastVideoController.hide();
                if (suVideoView.getCurrentPlayState() == SuVideoView.STATE_PAUSED) {
                    lastVideoController.show();
                }
                suVideoView.setVideoController(lastVideoController);
                // The old controller missed every state change made while this fragment owned the
                // player. The play state and mute are pushed into it so that its UI matches the
                // player.
                lastVideoController.setPlayerState(suVideoView.getCurrentPlayState());
                lastVideoController.setPlayState(suVideoView.getCurrentPlayState());
                lastVideoController.setMute(suVideoView.isMute());
                // This resume only runs when a previous controller existed. With no previous
                // controller, the player is left as it is.
                if (!syncState) suVideoView.resume();
            } else {
                suVideoView.setVideoController(null);
            }
            suVideoView.setScreenScale(videoScale);
        }
        if (suVideoView != null) {
            // Drops the reference to the parent fragment's view so the shared player does not hold
            // it after this page is gone.
            suVideoView.setFullScreenView(null);
        }
        if (suVideoView != null && lastparent == null) {
            // A player with no previous host has nowhere to return to, so it is released and
            // removed from the helper's map.
            SeamlessPlayerHelper.getInstance().release(videoUrl);
        }
        isRelease = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, the player is restored here instead of waiting for
        // onDestroyView. The isRelease flag makes the later call a no-op.
        if (getActivity() != null && getActivity().isFinishing()) {
            release();
        }
    }

    /**
     * Receives the fragment's controller when the user long-presses the video.
     */
    public interface VideoFragmentOnLongClick {
        void onLongClick(BaseVideoController baseVideoController);
    }
}
