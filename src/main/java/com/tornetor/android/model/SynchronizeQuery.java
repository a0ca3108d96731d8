/*
 * Records what triggered a synchronization as one of the four SYNC constants and carries that
 * value through a Bundle with toBundle and fromBundle.
 */
package com.tornetor.android.model;

import android.os.Bundle;

public class SynchronizeQuery {

  public static final int SYNC_MANUAL_REQUEST = 1;
  public static final int SYNC_PROFILE_CHANGES = 2;
  public static final int SYNC_DELIVERY = 3;
  public static final int SYNC_FIRST_TIME_LOGIN = 4;

  private int syncSource;

  public SynchronizeQuery(int syncSource) {
    this.syncSource = syncSource;
  }

  public Bundle toBundle() {
    Bundle b = new Bundle();
    b.putInt(IKeys.SYNC_SOURCE, syncSource);
    return b;
  }

  public static SynchronizeQuery fromBundle(Bundle b) {
    // A bundle without SYNC_SOURCE yields 0, which matches none of the constants.
    return new SynchronizeQuery(b.getInt(IKeys.SYNC_SOURCE));
  }

  public int getSyncSource() {
    return syncSource;
  }

  public void setSyncSource(int syncSource) {
    this.syncSource = syncSource;
  }

}
