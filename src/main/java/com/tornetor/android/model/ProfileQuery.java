/*
 * Carries the options for a profile lookup: an optional array of ids, whether to return only
 * selected profiles, and whether to include each profile's document count.
 */
package com.tornetor.android.model;

public class ProfileQuery {

  private boolean onlySelected;
  private long[] profileIds;
  private boolean includeDocumentCount;

  public ProfileQuery() {
    reset();
  }

  public ProfileQuery(long[] profileIds) {
    reset();
    this.profileIds = profileIds;
  }

  /**
   * Defaults are no id filter (null), all profiles, and no document count.
   */
  private void reset() {
    this.onlySelected = false;
    this.profileIds = null;
    this.includeDocumentCount = false;
  }

  public long[] getProfileIds() {
    return profileIds;
  }

  public void setProfileIds(long[] profileIds) {
    this.profileIds = profileIds;
  }

  public boolean isOnlySelected() {
    return onlySelected;
  }

  public void setOnlySelected(boolean onlySelected) {
    this.onlySelected = onlySelected;
  }

  public boolean isIncludeDocumentCount() {
    return includeDocumentCount;
  }

  public void setIncludeDocumentCount(boolean includeDocumentCount) {
    this.includeDocumentCount = includeDocumentCount;
  }

}
