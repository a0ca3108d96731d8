/*
 * Holds one profile's fields as a mutable bean whose identity is its id. Instances sort by
 * sortkey, then name ignoring case, then id. Equality uses the id only and hashCode throws, so a
 * Profile must not be used as a key in hash-based collections such as HashMap or HashSet.
 */
package com.tornetor.android.model;

public class Profile implements Comparable<Profile>, Identifiable {

  private Long id;
  private String name;
  private String fastqs;
  private boolean selected;
  private Long profileGroup;
  private long updated;
  private int sortkey;

  private int documentCount;

  public Profile(Long id) {
    this.id = id;
  }

  public int compareTo(Profile other) {
    // The sign of the sortkey difference gives the order, e.g. 2 - 5 = -3 puts this profile first;
    // name and then id break ties, and a null name or id throws when it is reached.
    int comp = this.getSortkey() - other.getSortkey();
    if (comp == 0) {
      comp = this.getName().compareToIgnoreCase(other.getName());
      if (comp == 0) {
        comp = this.getId().compareTo(other.getId());
      }
    }
    return comp;
  }

  public boolean equals(Object o) {
    boolean same = false;
    if (o instanceof Profile == false) {
      same = false;
    } else {
      Profile p = (Profile) o;
      // Throws NullPointerException if this profile's id is null; two profiles with equal ids are
      // equal whatever their other fields hold.
      same = id.equals(p.id);
    }
    return same;
  }

  public int hashCode() {
    throw new UnsupportedOperationException("Possible equality contract violation: calling hashCode() on such an object makes no sense");
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFastqs() {
    return fastqs;
  }

  public void setFastqs(String fastqs) {
    this.fastqs = fastqs;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public Long getProfileGroup() {
    return profileGroup;
  }

  public void setProfileGroup(Long profileGroup) {
    this.profileGroup = profileGroup;
  }

  public long getUpdated() {
    return updated;
  }

  public void setUpdated(long updated) {
    this.updated = updated;
  }

  public int getSortkey() {
    return sortkey;
  }

  public void setSortkey(int sortkey) {
    this.sortkey = sortkey;
  }

  public int getDocumentCount() {
    return documentCount;
  }

  public void setDocumentCount(int documentCount) {
    this.documentCount = documentCount;
  }

}
