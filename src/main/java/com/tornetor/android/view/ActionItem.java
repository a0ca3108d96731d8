/*
 * Plain holder for one popup entry. QuickAction.show copies the title and icon into the item's
 * views and sets the listener on the item, so changes made to this object after show are not seen.
 */
package com.tornetor.android.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction popup: a title, an icon and what a click on it does.
 */
public class ActionItem {

    private String title;
    private Drawable icon;
    private View.OnClickListener listener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public View.OnClickListener getOnClickListener() {
        return listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
