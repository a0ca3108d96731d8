package com.tornetor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ProfileList: ungrouped profiles first, then the groups in their order, each with its profiles in order. */
public class ProfileListTest {

	@Test
	public void groupsInGroupOrderWithTheirProfilesSortedAndUngroupedApart() {
		HashMap<Long, ProfileGroup> groups = new HashMap<>();
		groups.put(10L, group(10L, "Energy", 2));
		groups.put(20L, group(20L, "Local politics", 1));
		ProfileList list = new ProfileList(groups, Arrays.asList(
				profile(1L, "electric bikes", 10L, 5),
				profile(2L, "Harbour", 20L, 2),
				profile(3L, "Competitors", null, 2),
				profile(4L, "City council", 20L, 2),
				profile(5L, "Electric cars", 10L, 5),
				profile(6L, "Archive", null, 9),
				profile(7L, "Batteries", 10L, 1)));

		assertEquals("[Competitors, Archive]", names(list.getUngroupedProfiles()));
		StringBuilder grouped = new StringBuilder();
		for (Map.Entry<ProfileGroup, ArrayList<Profile>> entry : list.getGroupToProfilesMap().entrySet()) {
			grouped.append(entry.getKey().getName()).append(names(entry.getValue()));
		}
		assertEquals("Local politics[City council, Harbour]Energy[Batteries, electric bikes, Electric cars]", grouped.toString());
		assertEquals(7, list.count());
		assertTrue(list.hasAnyGroup());

		list.updateSelected(new ArrayList<>(Arrays.asList(new Profile(3L), new Profile(5L))));
		assertTrue(list.getUngroupedProfiles().get(0).isSelected());
		assertEquals(2, list.countSelected());
		assertEquals(5, list.countDeSelected());
	}

	@Test
	public void profileOfAGroupNoLongerKnownStaysUngrouped() {
		HashMap<Long, ProfileGroup> groups = new HashMap<>();
		groups.put(10L, group(10L, "Energy", 2));
		ProfileList list = new ProfileList(groups, Arrays.asList(
				profile(1L, "Wind power", 10L, 1),
				profile(2L, "Harbour", 30L, 2)));
		assertEquals("[Harbour]", names(list.getUngroupedProfiles()));
		assertEquals(1, list.getGroupToProfilesMap().size());
	}

	private static String names(List<Profile> profiles) {
		List<String> names = new ArrayList<>();
		for (Profile p : profiles) {
			names.add(p.getName());
		}
		return names.toString();
	}

	private static ProfileGroup group(long id, String name, int sortkey) {
		ProfileGroup group = new ProfileGroup(id);
		group.setName(name);
		group.setSortkey(sortkey);
		return group;
	}

	private static Profile profile(long id, String name, Long group, int sortkey) {
		Profile profile = new Profile(id);
		profile.setName(name);
		profile.setProfileGroup(group);
		profile.setSortkey(sortkey);
		return profile;
	}
}
