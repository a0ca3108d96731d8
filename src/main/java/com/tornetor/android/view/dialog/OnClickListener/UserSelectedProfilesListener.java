package com.tornetor.android.view.dialog.OnClickListener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
		// The id arrays mirror the diff computed in invoke().
		long[] newProfileIds = ArrayUtils.getLongArrayFromIdentifiable(newlySelectedProfiles);
		long[] oldProfileIds = ArrayUtils.getLongArrayFromIdentifiable(newlyDeselectedProfiles);
		
		// Queued before message 24, so the handler receives it first.
		activityHandler.sendEmptyMessage(7);
		Message msg = MsgBuilder.createMessage(24, new BackLog(newProfileIds, oldProfileIds, allSelectedAreNew).getInstance());
		activityHandler.sendMessage(msg);
		
	}

}
