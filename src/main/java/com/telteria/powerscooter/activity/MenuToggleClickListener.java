/*
 * Toggles the menu popup on the main screen. Each tap spins the menu button one full turn, in
 * opposite directions for opening and closing, flips menuShown, and then dismisses or shows
 * menuPopup.
 */
package com.telteria.powerscooter.activity;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 显示或隐藏菜单弹窗。
 */
class MenuToggleClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuToggleClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View view) {
        // When the menu is shown, the button spins one way and the popup closes.
        if (activity.menuShown) {
            RotateAnimation animation;
            animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            // Any running rotation is cleared first so the new one starts fresh, and setFillAfter
            // keeps the button at its end angle.
            activity.mailButton.clearAnimation();
            activity.mailButton.setAnimation(animation);
            animation.startNow();
            activity.menuShown = false;
            activity.menuPopup.dismiss();
        } else {
            RotateAnimation animation;
            animation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            activity.mailButton.clearAnimation();
            activity.mailButton.setAnimation(animation);
            animation.startNow();
            activity.menuShown = true;
            // The popup's y offset is the status bar height (the top of the visible frame) plus
            // the bottom of the title layout. For example, 24 + 56 gives 80, so the menu opens
            // just below the title bar.
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            int contentViewTop = statusBarHeight + activity.findViewById(R.id.mailtitlelayout).getBottom();
            activity.menuPopup.showAtLocation((View) activity.findViewById(R.id.mailtitlelayout), Gravity.RIGHT | Gravity.TOP, 0, contentViewTop);
        }
    }
}
