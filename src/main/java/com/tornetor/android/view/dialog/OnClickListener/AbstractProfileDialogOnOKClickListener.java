/*
 * Handles the OK button of the profile dialog: it refuses an empty choice with a toast, and
 * otherwise compares the checked profiles with those the controller already holds as selected. It
 * stores the new choice, raises the setup level to 2, dismisses the dialog and then calls the
 * subclass's handleClick. The results of the comparison are kept in protected fields for
 * handleClick to read. setup must be called before the first click, because onClick reads
 * profileBoxes.
 */
package com.tornetor.android.view.dialog.OnClickListener;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.controller.ProfileController;
import com.tornetor.android.dialog.ProfileDialog;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileBox;
import com.tornetor.android.util.CollectionUtils;
import com.tornetor.android.util.NotificationUtils;

import java.util.ArrayList;

public abstract class AbstractProfileDialogOnOKClickListener implements View.OnClickListener {
	
	/**
	 * Each ProfileBox is iterated as a CheckBox, and the first checked one ends the loop; an empty
	 * list gives false.
	 */
	private static boolean isAnySelected(ArrayList<ProfileBox> profiles) {
		for (CheckBox profile : profiles)
			if (profile.isChecked()) return true;
		return false;
	}
	
	protected ProfileDialog dialog;
	protected Context context;
	protected ArrayList<ProfileBox> profileBoxes;
	protected ArrayList<Profile> newlySelectedProfiles;
	protected ArrayList<Profile> newlyDeselectedProfiles;
	/**
	 * True only when profiles were stored before and the new choice shares none of them; it is
	 * reset on every invoke.
	 */
	protected boolean allSelectedAreNew;
	
	public AbstractProfileDialogOnOKClickListener(Context context) {
		this.context = context;
	}
	
	public void setup(ProfileDialog dialog, ArrayList<ProfileBox> profileBoxes) {
		this.dialog = dialog;
		this.profileBoxes = profileBoxes;
	}
	
	/**
	 * Runs only after invoke in the same click, so the fields above describe that click.
	 */
	protected abstract void handleClick();
	
	/**
	 * With {A,B} stored and {B,C} checked, allSelectedAreNew is false, newlySelectedProfiles is
	 * {C} and newlyDeselectedProfiles is {A}; with nothing stored, every checked profile counts as
	 * newly selected and none as deselected.
	 */
	protected void invoke() {
		ProfileController profileCtrl = new ProfileController(context);
		ArrayList<Profile> userSelected = ProfileDialog.getSelected(profileBoxes);
		ArrayList<Profile> newDynamic = new ArrayList<Profile>(userSelected);
		ArrayList<Profile> oldDynamic = new ProfileController(context).getSelectedProfiles();
		allSelectedAreNew = false;
		boolean userHasProfilesRegistered = !oldDynamic.isEmpty();
		if (userHasProfilesRegistered) {
			// Must run before oldDynamic.removeAll shrinks oldDynamic. Stays false when nothing was stored
			// before.
			allSelectedAreNew = !CollectionUtils.containsAny(userSelected, oldDynamic);
			// Must precede oldDynamic.removeAll: it needs the full stored list, or profiles kept from before
			// would count as new.
			newDynamic.removeAll(oldDynamic);
			oldDynamic.removeAll(userSelected);
			
			NotificationUtils.removeNotification(context);
		}
		this.newlySelectedProfiles = newDynamic;
		this.newlyDeselectedProfiles = oldDynamic;
		// The controller gets the full checked list, not just the difference.
		profileCtrl.setOnlyTheseSelected(userSelected);
		
		// setup level 2: profile selection done
		if (PrefCtrl.getSetupLevel(context) < 2)
			PrefCtrl.writeSetupLevel(2, context);
		
		dialog.dismiss();
	}
	
	/**
	 * Final, so every subclass keeps the empty-choice check; on an empty choice the dialog stays
	 * open and handleClick is not called.
	 */
	@Override
	public final void onClick(View v) {
		
		if (!isAnySelected(profileBoxes)) {
			Toast.makeText(context, R.string.no_profiles_selected, Toast.LENGTH_SHORT).show();
		} else {
			invoke();
			handleClick();
		}
	}
	
}
