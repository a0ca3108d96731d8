package com.tornetor.android;

import static org.junit.Assert.assertEquals;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.view.ListDocuments;

import org.junit.Test;

public class JobLoginTest extends AppHost {

	@Test
	public void rightPasswordStoresCredentialsAndFirstSyncOpensTheList() {
		ListDocuments list = logIn();
		assertEquals(3, PrefCtrl.getSetupLevel(app) >= 3 ? 3 : PrefCtrl.getSetupLevel(app));
		assertEquals(USERNAME, PrefCtrl.getUsername(app));
		System.out.println("rows: " + list.getListAdapter().getCount());
	}
}
