/*
 * Pairs the profiles returned by an update with a flag that tells whether the document list should
 * be refreshed afterwards.
 */
package com.tornetor.android.model;

public class ProfileUpdatedResults {

  private Profile[] profiles;
  private boolean refreshDocumentList;

  public ProfileUpdatedResults(Profile[] profiles, boolean refreshDocumentList) {
    this.profiles = profiles;
    this.refreshDocumentList = refreshDocumentList;
  }

  public int countProfiles() {
    // Throws NullPointerException if the profiles array was set to null.
    return profiles.length;
  }

  public boolean isRefreshDocumentList() {
    return refreshDocumentList;
  }

  public void setRefreshDocumentList(boolean refreshDocumentList) {
    this.refreshDocumentList = refreshDocumentList;
  }

  public Profile[] getProfiles() {
    return profiles;
  }

  public void setProfiles(Profile[] profiles) {
    this.profiles = profiles;
  }

}
