/*
 * Pushes progress for one task to a ServiceMessageHandler, starting at position zero as soon as it
 * is constructed.
 */
package com.tornetor.android.model;

import com.tornetor.android.thread.ServiceMessageHandler;

public class ProgressBarUpdater {

  private ServiceMessageHandler messageHandler;
  private String text;
  private int total;
  private int pos;

  public ProgressBarUpdater(ServiceMessageHandler messageHandler, String text, int total) {
    this.messageHandler = messageHandler;
    this.text = text;
    this.total = total;
    this.pos = 0;
    messageHandler.setProgressBar(text, pos, total);
  }

  public void update() {
    // The post-increment sends the current position before advancing it, so the first update
    // resends 0 and the nth update sends n-1.
    messageHandler.setProgressBar(text, pos++, total);
  }

}
