/*
 * Splits a flat list of profiles into a sorted list of ungrouped profiles and a map from each
 * group to its sorted profiles, all built once in the constructor. The map is a TreeMap ordered by
 * ProfileGroup.compareTo, so groups work as keys even though their hashCode throws. Callers then
 * mark selection with updateSelected and read counts from the same lists. The getters return the
 * live collections, so changes made through them show up in the counts.
 */
package com.tornetor.android.model;

import com.tornetor.android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProfileList {

  private static final String TAG = "ProfileList";

  /**
   * Iterated in group sort order; a group becomes a key only when at least one profile belongs to
   * it, so a group with no profiles never appears.
   */
  private Map<ProfileGroup, ArrayList<Profile>> groupsToProfiles;
  private ArrayList<Profile> ungroupedProfiles;

  /**
   * Groups given {@link Profile}s together by {@link ProfileGroup}. If a
   * Profile has a missing ProfileGroup, it is retained as ungrouped.
   */
  public ProfileList(HashMap<Long, ProfileGroup> idToGroup, List<Profile> profiles) {

    // The collections are created even for an empty profile list, so getters and counts return
    // empty results instead of null.
    initialize();

    if (!profiles.isEmpty()) {
      setup(idToGroup, profiles);
    }
  }

  private void setup(HashMap<Long, ProfileGroup> idToGroup, List<Profile> profiles) {
    long start = System.currentTimeMillis();
    // Keyed by the Long group id so that no hash lookup calls ProfileGroup.hashCode, which throws;
    // ids are turned into groups only when the TreeMap is filled.
    HashMap<Long, ArrayList<Profile>> groupIdsToProfiles = new HashMap<Long, ArrayList<Profile>>();

    for (Profile profile : profiles) {
      // A group id missing from idToGroup, e.g. of a deleted group, counts as no group.
      if (profile.getProfileGroup() == null || !idToGroup.containsKey(profile.getProfileGroup())) {
        ungroupedProfiles.add(profile);
      } else {
        if (groupIdsToProfiles.containsKey(profile.getProfileGroup())) {
          groupIdsToProfiles.get(profile.getProfileGroup()).add(profile);
        } else {
          ArrayList<Profile> groupProfiles = new ArrayList<Profile>();
          groupProfiles.add(profile);
          groupIdsToProfiles.put(profile.getProfileGroup(), groupProfiles);
        }
      }
    }

    Collections.sort(ungroupedProfiles);

    for (Map.Entry<Long, ArrayList<Profile>> groupIdToProfiles : groupIdsToProfiles.entrySet()) {
      ArrayList<Profile> groupProfiles = groupIdToProfiles.getValue();
      Collections.sort(groupProfiles);
      ProfileGroup group = idToGroup.get(groupIdToProfiles.getKey());
      groupsToProfiles.put(group, groupProfiles);
    }

    Log.i(TAG, profiles.size() + " profiles grouped in " + (System.currentTimeMillis() - start) + "ms");
  }

  public void updateSelected(ArrayList<Profile> selected) {
    for (Profile p : getUngroupedProfiles()) {
      // contains goes through Profile.equals, so a profile matches by id even when the selected
      // list holds a different instance.
      if (selected.contains(p)) {
        p.setSelected(true);
      } else {
        p.setSelected(false);
      }
    }

    for (List<Profile> pList : getGroupToProfilesMap().values()) {
      for (Profile p : pList) {
        if (selected.contains(p)) {
          p.setSelected(true);
        } else {
          p.setSelected(false);
        }
      }
    }
  }

  private void initialize() {
    groupsToProfiles = new TreeMap<ProfileGroup, ArrayList<Profile>>();
    ungroupedProfiles = new ArrayList<Profile>();
  }

  public boolean isEmpty() {
    // Counts group keys, not profiles, which is enough because every key maps to a non-empty list.
    return ungroupedProfiles.size() + groupsToProfiles.size() == 0;

  }

  public ArrayList<Profile> getUngroupedProfiles() {
    return ungroupedProfiles;
  }

  public boolean hasAnyGroup() {
    return groupsToProfiles.size() > 0;
  }

  public Map<ProfileGroup, ArrayList<Profile>> getGroupToProfilesMap() {
    return groupsToProfiles;
  }

  public int countSelected() {
    int count = 0;
    for (Profile p : ungroupedProfiles) {
      if (p.isSelected()) {
        count++;
      }
    }

    for (ArrayList<Profile> list : groupsToProfiles.values()) {
      for (Profile p : list) {
        if (p.isSelected()) {
          count++;
        }
      }
    }
    return count;
  }

  public int countDeSelected() {
    int count = 0;
    for (Profile p : ungroupedProfiles) {
      if (!p.isSelected()) {
        count++;
      }
    }

    for (ArrayList<Profile> list : groupsToProfiles.values()) {
      for (Profile p : list) {
        if (!p.isSelected()) {
          count++;
        }
      }
    }
    return count;
  }

  public int count() {
    int count = ungroupedProfiles.size();

    for (ArrayList<Profile> list : groupsToProfiles.values()) {
      count += list.size();
    }

    return count;
  }
}
