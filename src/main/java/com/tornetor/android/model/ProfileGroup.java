/*
 * Holds a profile group's id, name, update time and sort key. It orders the same way Profile does:
 * sortkey, then case-insensitive name, then id. Equality is by id alone and hashCode throws, so
 * groups can serve as TreeMap keys but not as hash keys.
 */
package com.tornetor.android.model;

public class ProfileGroup implements Comparable<ProfileGroup>, Identifiable {

  private Long id;
  private String name;
  private long updated;
  private int sortkey;

  public ProfileGroup(Long id) {
    this.id = id;
  }

  public int compareTo(ProfileGroup other) {
    // Equal sortkeys fall through to the name and then the id, e.g. two groups with sortkey 0
    // named b and A order A first.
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
    if (o instanceof ProfileGroup == false) {
      same = false;
    } else {
      ProfileGroup p = (ProfileGroup) o;
      // A null id on this group throws NullPointerException here.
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

}
