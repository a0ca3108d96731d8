/*
 * Lays out and shows a popup of action buttons next to an anchor view. Items are collected with
 * addActionItem before show. show inflates one button per item and measures the whole content. It
 * centers the popup horizontally on the anchor while keeping it on screen, picks above or below by
 * the free space, points the visible arrow at the anchor's center, and chooses an opening
 * animation from where that arrow sits. dismiss needs the window that show creates.
 */
package com.tornetor.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornetor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup anchored to a view, with one button per ActionItem in a row and an arrow pointing at the
 * anchor. It opens above the anchor when there is more room there, else below it.
 */
public class QuickAction {

    /**
     * Left, right or center from where the arrow points; the only style there is.
     */
    private static final int ANIM_AUTO = 4;

    private final View anchor;
    private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private int animStyle = ANIM_AUTO;
    private PopupWindow window;
    private PopupWindow.OnDismissListener dismissListener;

    public QuickAction(View anchor) {
        this.anchor = anchor;
    }

    public void addActionItem(ActionItem action) {
        actionItems.add(action);
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * May be set before or after show; the listener in place when the popup closes is called.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Builds and shows the popup. Called on a thread that runs its own message loop for the popup
     * (see ListDocumentAdapter); that loop is quit when the popup closes.
     */
    public void show() {
        Context context = anchor.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.quickaction, null);
        ViewGroup tracks = (ViewGroup) root.findViewById(R.id.tracks);
        for (ActionItem action : actionItems) {
            // Inflated with tracks as parent but not attached, so the item gets its layout params
            // and is added only once, by addView.
            View item = inflater.inflate(R.layout.action_item, tracks, false);
            ((ImageView) item.findViewById(R.id.icon)).setImageDrawable(action.getIcon());
            ((TextView) item.findViewById(R.id.title)).setText(action.getTitle());
            item.setOnClickListener(action.getOnClickListener());
            tracks.addView(item);
        }

        // Both arrows are measured; only one is shown, so one arrow's height is left out.
        View arrowUp = root.findViewById(R.id.arrow_up);
        View arrowDown = root.findViewById(R.id.arrow_down);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        root.measure(unspecified, unspecified);
        int rootWidth = root.getMeasuredWidth();
        int rootHeight = root.getMeasuredHeight() - arrowUp.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int anchorCenter = location[0] + anchor.getWidth() / 2;
        int anchorBottom = location[1] + anchor.getHeight();
        // Example: a 1080 px wide screen, an anchor center at 100 and a 300 px wide popup give
        // min(100 - 150, 1080 - 300) = -50, which is clamped to 0.
        int xPos = Math.max(0, Math.min(anchorCenter - rootWidth / 2, dm.widthPixels - rootWidth));
        // Compares the free space above the anchor with the free space below it.
        boolean onTop = location[1] > dm.heightPixels - anchorBottom;
        // Above the anchor, the popup's bottom meets the anchor's top, which is why rootHeight
        // leaves out one arrow.
        int yPos = onTop ? location[1] - rootHeight : anchorBottom;

        View arrow = onTop ? arrowDown : arrowUp;
        (onTop ? arrowUp : arrowDown).setVisibility(View.GONE);
        // Arrow position relative to the popup's left edge. In the example above the popup starts
        // at 0, so the arrow centers at 100.
        int arrowPos = anchorCenter - xPos;
        ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin =
                arrowPos - arrow.getMeasuredWidth() / 2;

        // The looper of the calling thread, captured now so the dismiss callback can quit that
        // loop.
        final Looper looper = Looper.myLooper();
        window = new PopupWindow(context);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onDismiss();
                // Quitting ends the loop that show was called from, so that thread can go on after
                // the popup closes.
                looper.quit();
            }
        });
        // A background lets a touch outside the popup close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(getAnimationStyle(onTop, arrowPos, rootWidth));
        window.setContentView(root);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public void dismiss() {
        window.dismiss();
    }

    /**
     * The outer quarters of the width pick the left or right animation, and the middle picks the
     * center one. Example: with width 300, an arrow at 100 is above 75 and below 225, so center;
     * an arrow at 270 is at least 225, so right.
     */
    private int getAnimationStyle(boolean onTop, int arrowPos, int rootWidth) {
        if (arrowPos <= rootWidth / 4)
            return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
        if (arrowPos >= rootWidth * 3 / 4)
            return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
        return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
    }
}
