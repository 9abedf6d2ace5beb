/*
 * Forwards the host fragment's lifecycle and visibility changes to a callback the host implements.
 * The host must pass on its activityCreated, resume, pause and setUserVisibleHint calls. The
 * second argument of onVisibleToUserChanged is true when the report comes from resume or pause,
 * and false when it comes from setUserVisibleHint. The waiting flag lives here and is read and
 * cleared by the parent's controller through the child's callback methods.
 */
package com.telrilor.library.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 判断 Fragment 是否真正对用户可见（可见提示 + resume/pause + 父 Fragment 是否可见），
 * 在可见状态变化时回调 onVisibleToUserChanged。
 * 父 Fragment 不可见时，子 Fragment 的可见提示先被记为"等待显示"，等父 Fragment 可见时再下发。
 */
public class FragmentUserVisibleController {

    private final Fragment fragment;
    private final UserVisibleCallback userVisibleCallback;
    /**
     * Set when this fragment was asked to be visible while its parent's hint was false; it marks
     * the fragment for showing once the parent is shown.
     */
    private boolean waitingShowToUser;

    public FragmentUserVisibleController(Fragment fragment, UserVisibleCallback userVisibleCallback) {
        this.fragment = fragment;
        this.userVisibleCallback = userVisibleCallback;
    }

    public void activityCreated() {
        // Only a fragment that currently holds a true hint can need deferring.
        if (fragment.getUserVisibleHint()) {
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment != null && !parentFragment.getUserVisibleHint()) {
                // 父 Fragment 还不可见，先记下，等父 Fragment 可见时再显示
                waitingShowToUser = true;
                // The callback is asked to store a false hint; resume and pause report only while
                // the hint is true.
                userVisibleCallback.callSuperSetUserVisibleHint(false);
            }
        }
    }

    public void resume() {
        if (fragment.getUserVisibleHint()) {
            // A resumed fragment whose hint is false reports nothing here.
            userVisibleCallback.onVisibleToUserChanged(true, true);
        }
    }

    public void pause() {
        if (fragment.getUserVisibleHint()) {
            userVisibleCallback.onVisibleToUserChanged(false, true);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        Fragment parentFragment = fragment.getParentFragment();
        // Showing is deferred only when a parent exists and its hint is false; a top-level
        // fragment never defers. The early return skips both the report and the child propagation.
        if (isVisibleToUser && parentFragment != null && !parentFragment.getUserVisibleHint()) {
            waitingShowToUser = true;
            userVisibleCallback.callSuperSetUserVisibleHint(false);
            return;
        }

        // Changes are reported only while resumed; before that, resume reports once the hint is
        // true.
        if (fragment.isResumed()) {
            userVisibleCallback.onVisibleToUserChanged(isVisibleToUser, false);
        }

        // getChildFragmentManager cannot be used on a fragment that is not attached, so
        // propagation stops here.
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            return;
        }
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        List<Fragment> childFragments = childFragmentManager.getFragments();
        if (childFragments == null) {
            return;
        }
        if (isVisibleToUser) {
            // 把等待显示的子 Fragment 显示出来
            for (Fragment child : childFragments) {
                // Only children that implement UserVisibleCallback and are marked waiting are
                // shown again, so a sibling that was already hidden stays hidden. If a child
                // forwards setUserVisibleHint to its own controller, the change carries on down to
                // its children.
                if (child instanceof UserVisibleCallback) {
                    UserVisibleCallback childCallback = (UserVisibleCallback) child;
                    if (childCallback.isWaitingShowToUser()) {
                        childCallback.setWaitingShowToUser(false);
                        child.setUserVisibleHint(true);
                    }
                }
            }
        } else {
            // 隐藏可见的子 Fragment，并记为等待显示
            for (Fragment child : childFragments) {
                // Only children that are visible now get marked, so a child that was hidden
                // beforehand is not brought back when this fragment is shown again.
                if (child instanceof UserVisibleCallback && child.getUserVisibleHint()) {
                    ((UserVisibleCallback) child).setWaitingShowToUser(true);
                    child.setUserVisibleHint(false);
                }
            }
        }
    }

    public boolean isWaitingShowToUser() {
        return waitingShowToUser;
    }

    public void setWaitingShowToUser(boolean waitingShowToUser) {
        this.waitingShowToUser = waitingShowToUser;
    }

    public boolean isVisibleToUser() {
        // All three must hold. For example, a resumed fragment with a true hint that has been
        // hidden by a transaction gives false.
        return fragment.isResumed() && fragment.getUserVisibleHint() && !fragment.isHidden();
    }

    /**
     * Implemented by the host fragment. The controller calls these methods on its own host, and
     * also on child fragments during propagation.
     */
    public interface UserVisibleCallback {
        void setWaitingShowToUser(boolean waitingShowToUser);

        boolean isWaitingShowToUser();

        boolean isVisibleToUser();

        void callSuperSetUserVisibleHint(boolean isVisibleToUser);

        /**
         * invokeInResumeOrPause separates lifecycle-driven reports from hint-driven ones, since
         * both can signal the same visibility.
         */
        void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause);
    }
}
