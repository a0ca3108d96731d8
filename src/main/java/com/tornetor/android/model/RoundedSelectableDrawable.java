/*
 * Builds a rounded-rectangle background that fills with the selector color while the view is
 * focused, selected or pressed, and with the unread background color otherwise.
 */
package com.tornetor.android.model;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.StateSet;

import com.tornetor.android.R;

public class RoundedSelectableDrawable {

  /**
   * The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
   * corners, so both left corners use 7 and both right corners use 5.
   */
  private static RoundRectShape shape = new RoundRectShape(new float[] { 7, 7, 5, 5, 5, 5, 7, 7 }, null, null);

  private static int[] FOCUSED = { android.R.attr.state_focused };
  private static int[] SELECTED = { android.R.attr.state_selected };
  private static int[] PRESSED = { android.R.attr.state_pressed };

  /**
   * Builds a new drawable on every call; only the shape is shared.
   */
  public static StateListDrawable getInstance(Resources resources) {
    ShapeDrawable interactedDrawable = new ShapeDrawable(shape);
    interactedDrawable.getPaint().setStyle(Paint.Style.FILL);
    interactedDrawable.getPaint().setColor(resources.getColor(R.color.selector_color));

    // base color for the default state
    ShapeDrawable drawable = new ShapeDrawable(shape);
    drawable.getPaint().setStyle(Paint.Style.FILL);
    drawable.getPaint().setColor(resources.getColor(R.color.unread_bgcolor));

    StateListDrawable stateContainer = new StateListDrawable();
    stateContainer.addState(FOCUSED, interactedDrawable);
    stateContainer.addState(SELECTED, interactedDrawable);
    stateContainer.addState(PRESSED, interactedDrawable);
    // StateListDrawable picks the first state that matches, so the wildcard must be added last or
    // it would match every state and hide the highlight.
    stateContainer.addState(StateSet.WILD_CARD, drawable);

    return stateContainer;
  }

}
