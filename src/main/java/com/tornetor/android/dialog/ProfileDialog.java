/*
 * Lets the user pick profiles by checkbox, grouped under headline rows whose text toggles the
 * whole group. The constructor starts a loading spinner on its own thread, which is dismissed once
 * this dialog's window gains focus. prepare must be called with the profile list before use: it
 * builds the boxes, hands them to the OK listener, restores saved checks on cancel when
 * cancelable, and applies any unconfirmed ids that PrefCtrl returns. The update button stores the
 * checked ids through PrefCtrl, dismisses this dialog and asks the activity to show the profile
 * synchronization dialog.
 */
package com.tornetor.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.controller.ProfileController;
import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileBox;
import com.tornetor.android.model.ProfileGroup;
import com.tornetor.android.model.ProfileList;
import com.tornetor.android.util.ArrayUtils;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.view.dialog.OnClickListener.AbstractProfileDialogOnOKClickListener;
import com.tornetor.android.view.dialog.OnClickListener.LoginCompleteListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class ProfileDialog extends Dialog {
	private LinearLayout profileLayout;
	private AbstractProfileDialogOnOKClickListener okClickListener;
	private boolean cancelable;
	private LayoutInflater inflater;
	/**
	 * Spinner shown from the constructor; it runs on its own looper thread.
	 */
	private SimpleLoaderDialog simpleLoaderDialog;
	private ArrayList<ProfileBox> profileBoxes;

	public ProfileDialog(Activity activity, boolean cancelable,
			AbstractProfileDialogOnOKClickListener okClickListener, Handler handler) {
		super(activity);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		simpleLoaderDialog = new SimpleLoaderDialog(activity, activity.getString(R.string.loading_profiles));
		simpleLoaderDialog.show();

		this.cancelable = cancelable;
		this.okClickListener = okClickListener;

		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		setTitle(activity.getString(R.string.selectProfiles));
		setContentView(R.layout.profiles);
		profileLayout = (LinearLayout) findViewById(R.id.profile_list);

		// A LoginCompleteListener hides the update button. Any other listener gets it with HTML
		// text and the update click handler.
		if (okClickListener instanceof LoginCompleteListener) {
			findViewById(R.id.profileSyncNowButton).setVisibility(View.GONE);
		}
		else {
			Button syncNowBtn = (Button)findViewById(R.id.profileSyncNowButton);
			syncNowBtn.setText(Html.fromHtml(getContext().getString(R.string.update_profile_list)));
			syncNowBtn.setOnClickListener(createUpdateClickListener(this, handler));
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Focus can return many times, but only the first dismiss posts work, since
		// SimpleLoaderDialog clears its handler after posting.
		if(hasFocus && simpleLoaderDialog != null)
			simpleLoaderDialog.dismiss();
	}

	// Public methods
	public void prepare(ProfileList profiles) {
		// Clear layout before inflating
		profileLayout.removeAllViews();

		profileBoxes = addProfileToLayout(getContext(), profiles);
		// The OK listener receives the same box list that getProfileBoxes returns.
		okClickListener.setup(this, profileBoxes);

		findViewById(R.id.profileOkButton).setOnClickListener(okClickListener);

		// If dialog is cancelable, initialize on cancel listener
		if(cancelable)
			setOnCancelListener(createCancelListener(getContext(), profileBoxes));

		// When an id array comes back, it overrides every box: a box is checked only if its
		// profile id is in the set. A box not listed is unchecked even if its profile was
		// selected.
		long[] unconfirmed = PrefCtrl.dropUnconfirmedProfileIds(getContext());
		if(unconfirmed != null) {
			HashSet<Long> selected = new HashSet<Long>(unconfirmed.length);
			for(long l : unconfirmed)
				selected.add(l);

			for(ProfileBox pb : profileBoxes) {
				if(selected.contains(pb.getProfile().getId()))
					pb.setChecked(true);
				else
					pb.setChecked(false);
			}
		}
	}

	// Private methods
	private void addItemToList(View v) {
		if(v instanceof ProfileBox) {
			// Only profile boxes get the selector background and focus; headline rows are added as
			// they are.
			v.setBackgroundResource(R.color.dialog_link_selector);
			v.setFocusable(true);
		}

		profileLayout.addView(v);
	}

	private ArrayList<ProfileBox> addProfileToLayout(Context context, ProfileList profiles) {

		ArrayList<ProfileBox> profileBoxes = addUngroupedProfiles(context, profiles);
		// Ungrouped boxes come first, then each group's boxes in map iteration order, matching the
		// order rows are added to the layout.
		profileBoxes.addAll(addGroupedProfiles(context, profiles));

		return profileBoxes;
	}

	private ArrayList<ProfileBox> addUngroupedProfiles(Context context, ProfileList profiles) {
		ArrayList<Profile> ungrouped = profiles.getUngroupedProfiles();
		if (!ungrouped.isEmpty()) {
			ArrayList<ProfileBox> ungroupedProfileBoxes =
					new ArrayList<ProfileBox>(ungrouped.size());

			// Create a box for each profile
			for (Profile p : ungrouped) {
				ProfileBox pb = createProfileBox(context, p);
				ungroupedProfileBoxes.add(pb);
			}

			ViewGroup profileItemHeadline = (ViewGroup) inflater.inflate(R.layout.profile_item_headline, null);
			TextView text = (TextView) profileItemHeadline.findViewById(R.id.text);
			text.setText(R.string.ungroupedProfiles);
			text.setOnClickListener(createProfileItemOnClickListener(ungroupedProfileBoxes));
			addItemToList(profileItemHeadline);

			for(ProfileBox pb : ungroupedProfileBoxes)
				addItemToList(pb);

			// A copy is returned because the caller appends grouped boxes to it, while the
			// headline listener keeps its own list of only the ungrouped boxes.
			return new ArrayList<ProfileBox>(ungroupedProfileBoxes);
		}

		return new ArrayList<ProfileBox>();
	}

	private View.OnClickListener createProfileItemOnClickListener(final ArrayList<ProfileBox> profileGroupBoxes) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If every box in the group is checked, the tap unchecks them all; otherwise it
				// checks them all. For example, two of three checked leads to all three checked.
				// An empty group counts as all checked and changes nothing.
				boolean allChecked = true;
				for(ProfileBox pb : profileGroupBoxes) {
					if(!pb.isChecked()) {
						allChecked = false;
						break;
					}
				}

				for(ProfileBox pb : profileGroupBoxes)
					pb.setChecked(!allChecked);
			}
		};
	}

	private ArrayList<ProfileBox> addGroupedProfiles(Context context, ProfileList profiles) {
		Map<ProfileGroup, ArrayList<Profile>> grouped = profiles.getGroupToProfilesMap();
		if (grouped.isEmpty()) {
			return new ArrayList<ProfileBox>();
		}

		ArrayList<ProfileBox> profileBoxes =
				new ArrayList<ProfileBox>();

		for (Map.Entry<ProfileGroup, ArrayList<Profile>> groupToList : grouped.entrySet()) {

			// Create all boxes in a group
			ArrayList<ProfileBox> profileGroupBoxes =
					new ArrayList<ProfileBox>();

			for (Profile p : groupToList.getValue()) {
				ProfileBox pb = createProfileBox(context, p);
				profileGroupBoxes.add(pb);
			}

			ViewGroup profileItemHeadline = (ViewGroup) inflater.inflate(R.layout.profile_item_headline, null);
			TextView text = (TextView) profileItemHeadline.findViewById(R.id.text);
			text.setText(groupToList.getKey().getName());
			text.setOnClickListener(createProfileItemOnClickListener(profileGroupBoxes));
			addItemToList(profileItemHeadline);

			for(ProfileBox pb : profileGroupBoxes)
				addItemToList(pb);

			profileBoxes.addAll(profileGroupBoxes);
		}

		return profileBoxes;
	}

	private ProfileBox createProfileBox(Context context, Profile p) {
		final ProfileBox profileBox = new ProfileBox(context, p);
		// The initial check state comes from the profile's own selected flag.
		profileBox.setChecked(p.isSelected());
		profileBox.setText(p.getName());
		profileBox.setClickable(true);

		return profileBox;
	}

	private DialogInterface.OnCancelListener createCancelListener(final Context context,
			final ArrayList<ProfileBox> profileBoxes) {

		return new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				// Restore the saved profile selection
				ArrayList<Profile> selectedProfiles =
						new ProfileController(context).getSelectedProfiles();

				// Check boxes that now is selected in in profile list
				for(ProfileBox pb : profileBoxes) {
					// Matching uses Profile equality through ArrayList.contains, and unmatched
					// boxes are unchecked.
					if(selectedProfiles.contains(pb.getProfile()))
						pb.setChecked(true);
					else
						pb.setChecked(false);
				}
			}
		};
	}

	private View.OnClickListener createUpdateClickListener(final ProfileDialog dialog, final Handler handler) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ids are taken from the boxes checked right now, before this dialog is
				// dismissed.
				long[] selected = ArrayUtils.getLongArrayFromIdentifiable(getSelected(getProfileBoxes()));
				PrefCtrl.writeUnconfirmedProfileIds(selected, getContext());

				dialog.dismiss();

				// Update profile list
				handler.sendMessage(MsgBuilder.createShowDialog(DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_PROFILES));
			}
		};
	}

	// Getters
	public static ArrayList<Profile> getSelected(ArrayList<ProfileBox> profileBoxes) {
		// Returns the profiles of checked boxes in box order, or an empty list if none are
		// checked.
		ArrayList<Profile> selected = new ArrayList<Profile>();
		for(ProfileBox pb : profileBoxes) {
			if(pb.isChecked())
				selected.add(pb.getProfile());
		}

		return selected;
	}

	public ArrayList<ProfileBox> getProfileBoxes() {
		return profileBoxes;
	}

	public boolean isCancelable() {
		return cancelable;
	}
}
