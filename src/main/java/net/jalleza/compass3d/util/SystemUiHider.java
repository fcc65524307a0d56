/*
 * Keeps a set of system UI flags for one anchor view and switches the bars between hidden and
 * shown, reporting each switch to a single listener. Call setup once to build the hide flags from
 * the constructor flags, and register a listener before any hide, show or toggle. The visible
 * state starts as shown and changes only through hide and show.
 */
package net.jalleza.compass3d.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system bars over the full-screen content through its anchor view, and tells
 * a listener of each change. Flags: 2 hides the status bar, 4 the navigation bar too.
 */
public class SystemUiHider {
    private final View mAnchorView;
    private final int mFlags;
    private int mHideFlags;
    private boolean mVisible = true;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * The activity argument is not used; only the anchor view and flags are kept.
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView, flags);
    }

    private SystemUiHider(View anchorView, int flags) {
        mAnchorView = anchorView;
        mFlags = flags;
    }

    /**
     * Low profile is always part of the hide flags, so flags 6 gives all three. Before this runs
     * mHideFlags is 0, which is the same value show sets.
     */
    public void setup() {
        mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((mFlags & 2) != 0) mHideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if ((mFlags & 4) != 0) mHideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    /**
     * The listener is called without a null check, so it must be set before hide, show or toggle.
     */
    public void hide() {
        mAnchorView.setSystemUiVisibility(mHideFlags);
        mVisible = false;
        mOnVisibilityChangeListener.onVisibilityChange(false);
    }

    public void show() {
        mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mVisible = true;
        mOnVisibilityChangeListener.onVisibilityChange(true);
    }

    /**
     * Because mVisible starts true, the first toggle hides the bars.
     */
    public void toggle() {
        if (mVisible) hide();
        else show();
    }
}
