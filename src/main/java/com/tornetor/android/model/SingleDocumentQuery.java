/*
 * Describes the fetch of one document by id and which related data to load with it: children,
 * source logo, facsimile image and profiles.
 */
package com.tornetor.android.model;

public class SingleDocumentQuery {

  private String docId;
  private boolean fetchChildren;
  private boolean fetchSourceLogo;
  private boolean fetchFacsimileImage;
  private boolean fetchProfiles;

  public SingleDocumentQuery(String docId) {
    this.docId = docId;
    // By default only the profiles are fetched; the child, logo and facsimile flags start off and
    // must be turned on with their setters.
    this.fetchChildren = false;
    this.fetchFacsimileImage = false;
    this.fetchSourceLogo = false;
    this.fetchProfiles = true;
  }

  public String getDocId() {
    return docId;
  }

  public void setDocId(String docId) {
    this.docId = docId;
  }

  public boolean isFetchChildren() {
    return fetchChildren;
  }

  public void setFetchChildren(boolean fetchChildren) {
    this.fetchChildren = fetchChildren;
  }

  public boolean isFetchSourceLogo() {
    return fetchSourceLogo;
  }

  public void setFetchSourceLogo(boolean fetchSourceLogo) {
    this.fetchSourceLogo = fetchSourceLogo;
  }

  public boolean isFetchFacsimileImage() {
    return fetchFacsimileImage;
  }

  public void setFetchFacsimileImage(boolean fetchFacsimileImage) {
    this.fetchFacsimileImage = fetchFacsimileImage;
  }

  public boolean isFetchProfiles() {
    return fetchProfiles;
  }

  public void setFetchProfiles(boolean fetchProfiles) {
    this.fetchProfiles = fetchProfiles;
  }

}
