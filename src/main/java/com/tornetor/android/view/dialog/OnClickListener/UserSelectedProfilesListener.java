/*
 * Turns the profiles that the dialog found newly selected and newly deselected into id arrays. It
 * then sends the activity handler a settings refresh, followed by a backlog message carrying both
 * arrays and allSelectedAreNew.
 */
package com.tornetor.android.view.dialog.OnClickListener;

import android.content.Context;
import android.os.Handler;

import com.tornetor.android.model.BackLog;
import com.tornetor.android.util.ArrayUtils;
import com.tornetor.android.util.MsgBuilder;

public class UserSelectedProfilesListener extends AbstractProfileDialogOnOKClickListener {

	private Handler activityHandler;
	
	public UserSelectedProfilesListener(Context context, Handler activityHandler) {
		super(context);
		this.activityHandler = activityHandler;
	}

	@Override
	protected void handleClick() {
		// These lists were filled by invoke, which onClick runs just before handleClick.
		long[] newProfileIds = ArrayUtils.getLongArrayFromIdentifiable(newlySelectedProfiles);
		long[] oldProfileIds = ArrayUtils.getLongArrayFromIdentifiable(newlyDeselectedProfiles);
		
		// Queued before MSG_RUN_BACKLOG, so the handler receives it first.
		activityHandler.sendEmptyMessage(MsgBuilder.MSG_SETTINGS_REFRESH);
		activityHandler.sendMessage(MsgBuilder.createMessage(MsgBuilder.MSG_RUN_BACKLOG, new BackLog(newProfileIds, oldProfileIds, allSelectedAreNew).getInstance()));
		
	}

}
