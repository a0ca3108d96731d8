/*
 * Lists the user's profiles as tappable rows for narrowing the document list: an all profiles row,
 * then each ungrouped profile, then each group row followed by its profiles. Every row is inflated
 * by addProfileElement, which styles it by its element type. When tapped, a row sends the activity
 * handler a drilldown message carrying the id and type, or shows a toast if it has no documents.
 * prepare clears the layout and rebuilds all rows from the given ProfileList.
 */
package com.tornetor.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileGroup;
import com.tornetor.android.model.ProfileList;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.view.ListDocuments;

import java.util.ArrayList;
import java.util.Map;

public class DrilldownDialog extends Dialog {
	/**
	 * Element types passed as the type in drilldown messages and used to pick row styling.
	 */
	public static final int ELEMENT_UNGROUPED_PROFILE = 1;
	public static final int ELEMENT_GROUPED_PROFILE = 2;
	public static final int ELEMENT_PROFILE_GROUP = 3;
	public static final int ELEMENT_ALL_PROFILES = 4;
	
	private LinearLayout profileLayout;
	private LayoutInflater inflater;
	private final Handler activityHandler;
	
	public DrilldownDialog(ListDocuments activity) {
		super(activity);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activityHandler = activity.handler;
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setTitle(activity.getString(R.string.drilldown_title));
		setContentView(R.layout.drilldown);
		profileLayout = (LinearLayout) findViewById(R.id.profile_list);
	}
	
	public void prepare(ProfileList profiles) {
		// Clearing first keeps repeated prepare calls from stacking duplicate rows.
		profileLayout.removeAllViews();
		addProfileToLayout(getContext(), profiles, profileLayout);
	}
	
	private void addProfileToLayout(Context context, ProfileList profiles, LinearLayout profileLayout) {
		// The all profiles row has a null id and is always treated as having data.
		addProfileElement(null, context.getString(R.string.all_profiles), ELEMENT_ALL_PROFILES, true);
		addUngroupedProfiles(context, profileLayout, profiles);
		addGroupedProfiles(context, profileLayout, profiles);
	}
	
	private void addUngroupedProfiles(Context context, LinearLayout profileLayout,
			ProfileList profiles) {
		ArrayList<Profile> ungrouped = profiles.getUngroupedProfiles();
		if (!ungrouped.isEmpty()) {
			for (Profile p : ungrouped) {
				addElement(p, ELEMENT_UNGROUPED_PROFILE);
			}
		}
	}

	private void addProfileElement(final Long id, String name, final int type, final boolean hasData) {
		ViewGroup drilldownItem = ((ViewGroup) inflater.inflate(R.layout.drilldown_item, null));
		TextView drilldownText = (TextView) drilldownItem.findViewById(R.id.text);
		drilldownText.setText(name);
		
		switch(type) {
		case ELEMENT_ALL_PROFILES:
		case ELEMENT_PROFILE_GROUP:
			drilldownText.setTextAppearance(getContext(), R.style.settings_strong);
			break;
		case ELEMENT_GROUPED_PROFILE:
			// Grouped profiles are indented by 20 pixels on the left; top and bottom padding are
			// kept and right padding becomes 0.
			drilldownText.setPadding(20, drilldownText.getPaddingTop(),
					0, drilldownText.getPaddingBottom());
			break;
		}
		
		// Rows without documents get the disabled colour but keep their click listener, which then
		// shows a toast instead of sending a message.
		if (!hasData)
			drilldownText.setTextColor(getContext().getResources().getColor(R.color.disabled_link));
		
		drilldownItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData)
					activityHandler.sendMessage(MsgBuilder.createProfileDrilldown(id, type));
				else {
					// Group rows and single profiles get different no documents messages.
					if(type == ELEMENT_PROFILE_GROUP)
						Toast.makeText(getContext(), R.string.no_documents_in_profile_group, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getContext(), R.string.no_documents_in_profile, Toast.LENGTH_SHORT).show();
				}
			}
		});
		profileLayout.addView(drilldownItem);
	}
	
	private void addElement(Profile p, int type) {
		// A profile has data when its document count is not 0.
		addProfileElement(p.getId(), p.getName(), type, p.getDocumentCount() != 0);
	}
	
	private void addElement(ProfileGroup pg, boolean hasData) {
		addProfileElement(pg.getId(), pg.getName(), ELEMENT_PROFILE_GROUP, hasData);
	}
	
	private void addGroupedProfiles(Context context, LinearLayout profileLayout,
			ProfileList profiles) {
		Map<ProfileGroup, ArrayList<Profile>> grouped = profiles.getGroupToProfilesMap();
		if (!grouped.isEmpty()) {
			for (Map.Entry<ProfileGroup, ArrayList<Profile>> groupToList : grouped.entrySet()) {
				// A group has data if at least one of its profiles has a nonzero document count.
				// For example, counts 0, 0 and 4 make the group row active even though two of its
				// profile rows are greyed.
				boolean hasData = false;
				for (Profile p : groupToList.getValue())
					if (p.getDocumentCount() != 0) {
						hasData = true;
						break;
					}
				
				// The group row is added before its profiles so they appear indented beneath it.
				addElement(groupToList.getKey(), hasData);
				for (Profile p : groupToList.getValue())
					addElement(p, ELEMENT_GROUPED_PROFILE);
			}
		}
	}
}
