/*
 * Wraps a container view and its text view as a banner that stays hidden until text is set.
 * Tapping the text sends a message through the activity handler asking it to show the user
 * drilldown dialog, so the box itself never opens the dialog.
 */
package com.tornetor.android.model;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.util.MsgBuilder;

public class NavigatorBox {

  private Context context;
  private ViewGroup navigatorBox;
  private TextView navigatorText;
  private Handler activityHandler;

  public NavigatorBox(Context context, ViewGroup navigatorBox, TextView navigatorText, Handler activityHandler) {
    this.context = context;
    this.navigatorBox = navigatorBox;
    this.navigatorText = navigatorText;
    this.activityHandler = activityHandler;

    navigatorText.setOnClickListener(createListener());
    hideNavigator();
  }

  public void hideNavigator() {
    navigatorBox.setVisibility(View.GONE);
  }

  public void setNavigatorText(CharSequence text) {
    // Setting text always makes the box visible, so there is no separate show call; hideNavigator
    // undoes it.
    navigatorBox.setVisibility(View.VISIBLE);
    navigatorText.setText(text);
  }

  public View.OnClickListener createListener() {
    return new View.OnClickListener() {
      public void onClick(View v) {
        activityHandler.sendMessage(MsgBuilder.createShowDialog(DialogFactory.DIALOG_USER_DRILLDOWN));
      }
    };
  }

}
