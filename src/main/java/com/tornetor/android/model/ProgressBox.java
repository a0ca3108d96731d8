/*
 * Drives a progress area that shows text with either a percentage bar or a spinner, fed by handler
 * messages whose bundle carries the text, total and position. The inProgress flag tracks whether
 * anything is shown, and a status bar update goes to the activity handler only when it changes,
 * from hidden to shown or back. toBundle captures the current state so it can be restored, and
 * returns null when nothing is in progress.
 */
package com.tornetor.android.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.util.MsgBuilder;

public class ProgressBox {

  private boolean inProgress;
  private ProgressBar progressBar;
  private ProgressBar progressSpinner;
  private TextView progressText;
  private Handler activityHandler;
  private Context context;

  public ProgressBox(Context context, ProgressBar textProgressBar, ProgressBar progressSpinner, TextView progressText, Handler activityHandler) {
    this.progressBar = textProgressBar;
    this.progressSpinner = progressSpinner;
    this.progressText = progressText;
    this.activityHandler = activityHandler;
    this.context = context;

    textProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar));
    // Starts hidden while inProgress is still false, so no status message is sent during
    // construction.
    hideProgress();
  }

  public void showToastAndDismiss(Message msg) {
    hideProgress();
    String text = msg.getData().getString(IKeys.TEXT_STRING);
    // A missing or empty text only hides the progress, with no toast.
    if (text != null && text.length() != 0) {
      Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
  }

  public void hideProgress() {
    progressBar.setVisibility(View.GONE);
    progressSpinner.setVisibility(View.GONE);
    progressText.setVisibility(View.GONE);

    if (inProgress) {
      updateStatus(false);
    }
    inProgress = false;
  }

  public void setProgress(Message msg) {
    // An arg1 of 1 selects the bar, which uses TOTAL and POSITION, e.g. total 10 and position 4
    // fills four tenths; any other value shows the spinner and ignores those keys.
    if (msg.arg1 == 1) {
      // with a percentage bar included
      Bundle data = msg.getData();
      progressText.setText(data.getString(IKeys.TEXT_STRING));
      progressBar.setMax(data.getInt(IKeys.TOTAL));
      progressBar.setProgress(data.getInt(IKeys.POSITION));

      progressSpinner.setVisibility(View.GONE);
      progressText.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);

    } else {
      // text with spinner only
      Bundle data = msg.getData();
      progressText.setText(data.getString(IKeys.TEXT_STRING));

      progressBar.setVisibility(View.GONE);
      progressText.setVisibility(View.VISIBLE);
      progressSpinner.setVisibility(View.VISIBLE);
    }

    // Repeated progress messages send the status update only once, on the first message after the
    // box was hidden.
    if (!inProgress) {
      updateStatus(true);
    }
    inProgress = true;
  }

  public Bundle toBundle() {
    Bundle bundle = null;
    if (!inProgress) {
      bundle = null;
    } else {
      boolean showBar = false;

      // The bar's visibility records which mode was last set, so the bundle can tell whether TOTAL
      // and POSITION are present.
      if (progressBar.getVisibility() == View.VISIBLE) {
        showBar = true;
      }

      bundle = new Bundle();
      bundle.putString(IKeys.TEXT_STRING, progressText.getText().toString());
      bundle.putBoolean(IKeys.PROGRESS_BAR, showBar);

      if (showBar) {
        bundle.putInt(IKeys.TOTAL, progressBar.getMax());
        bundle.putInt(IKeys.POSITION, progressBar.getProgress());
      }
    }
    return bundle;
  }

  public boolean isInProgress() {
    return inProgress;
  }

  private void updateStatus(boolean inProgress) {
    activityHandler.sendMessage(MsgBuilder.createStatusBarUpdate(inProgress));
  }
}
