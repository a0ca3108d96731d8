/*
 * Entry screen for the app. When mandatory setup is done, it shows a startup page with the version
 * and, after ISettings.STARTUP_PAGE_MS, opens ListDocuments. Otherwise it shows the login form
 * with phone and email support buttons. Background work is driven by managed dialogs: showing a
 * spinner dialog makes onPrepareDialog start the matching worker thread, whose
 * ProcessMessageHandler wraps that dialog and this handler. Credentials typed at login are kept
 * URL-encoded in fields, and the verify thread reads them from there.
 */
package com.tornetor.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.controller.ProfileController;
import com.tornetor.android.dialog.ProfileDialog;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.model.IKeys;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.model.SynchronizeQuery;
import com.tornetor.android.thread.DeleteAllDataThread;
import com.tornetor.android.thread.ProcessMessageHandler;
import com.tornetor.android.thread.RetrieveDocumentsThread;
import com.tornetor.android.thread.RetrieveProfilesThread;
import com.tornetor.android.thread.VerifyAccountThread;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SystemUtils;
import com.tornetor.android.view.dialog.OnClickListener.LoginCompleteListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DisplayLogin extends Activity {
	private static final String TAG = "ListDocuments";
	private String username;
	private String password;
	
    /**
     * MSG_DISPLAY_DIALOG opens the dialog id in arg1. MSG_DISPLAY_ACTIVITY starts the activity
     * whose class name is in the bundle, then closes this screen so back does not return to login.
     */
    private final Handler handler = new Handler () {
    	@Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case MsgBuilder.MSG_DISPLAY_DIALOG:
        		showDialog(msg.arg1);
        		break;
        	case MsgBuilder.MSG_DISPLAY_ACTIVITY:
        	    SystemUtils.startActivity(DisplayLogin.this, msg.getData().getString(IKeys.CLASS_NAME));
                finish();
        	    break;
        	}
        }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);

      	int setupLevel = PrefCtrl.getSetupLevel(this.getApplicationContext());
      	// Setup levels at or above MANDATORY_SETUP_LEVEL_DONE skip login; the delayed message
      	// later opens the document list through the handler.
      	if (setupLevel >= PrefCtrl.MANDATORY_SETUP_LEVEL_DONE) {
      		handler.sendMessageDelayed(MsgBuilder.createDisplayActivity(ListDocuments.class), ISettings.STARTUP_PAGE_MS);
      		setContentView(R.layout.startup);
        	try {
        		TextView version = (TextView) this.findViewById(R.id.version);
        		// Reads versionName from this package's own manifest; a failed lookup only leaves
        		// the version line without its number.
        		version.setText(this.getString(R.string.version) + " " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        	} catch (PackageManager.NameNotFoundException e) {
        		Log.e(TAG, "Could not get version number", e);
        	}
      	} else { 
	        setContentView(R.layout.login);
	        
	        Button loginButton = (Button) this.findViewById(R.id.login_button);
	        loginButton.setOnClickListener(createOkClickListener((EditText) findViewById(R.id.txt_username), (EditText) findViewById(R.id.txt_password)));
		    
	        this.findViewById(R.id.call_support).setOnClickListener(new Button.OnClickListener() {
               @Override
               public void onClick(View v) {
                   try {
                       Intent intent = new Intent(Intent.ACTION_DIAL);
                       // Spaces are removed so the dial URI holds only the number; for example
                       // "555 0100" becomes "5550100".
                       intent.setData(Uri.parse("tel:" + DisplayLogin.this.getString(R.string.contact_phone).replaceAll(" ", "")));
                       startActivity(intent);
                   } catch (Exception e) {
                       Log.e(TAG, "Failed to invoke ACTION_CALL", e);
                   }
               }
           });
           
           this.findViewById(R.id.email_support).setOnClickListener(new Button.OnClickListener() {
               @Override
               public void onClick(View v) {
                   try {
                       Intent intent=new Intent(Intent.ACTION_VIEW, null);
                       intent.setType("text/plain");
                       intent.setData(Uri.parse("mailto:" + DisplayLogin.this.getString(R.string.contact_email)));
                       intent.putExtra(Intent.EXTRA_SUBJECT, DisplayLogin.this.getString(R.string.mail_to_support));
                       // Wrapped in a chooser so the user picks which mail app sends the message
                       // to support.
                       startActivity(Intent.createChooser(intent, DisplayLogin.this.getString(R.string.choose)));
                   } catch (Exception e) {
                       Log.e(TAG, "Failed to invoke ACTION_CALL", e);
                   }
               }
           });
	        // A stored username below setup level 3 opens the deleting data dialog, whose
	        // onPrepareDialog runs DeleteAllDataThread before any new login.
	        if (PrefCtrl.getUsername(this.getApplicationContext()).length() != 0) {
	        	showDialog(DialogFactory.DIALOG_SYSTEM_DELETING_DATA);
	        }
      	}
    }
    
    /**
     * Empty username or password only shows a toast. Otherwise the values are trimmed, URL-encoded
     * into the fields, and the verifying dialog starts VerifyAccountThread. Example: " a b&c "
     * becomes "a+b%26c".
     */
    private View.OnClickListener createOkClickListener(final EditText username, final EditText password) {
    	return new View.OnClickListener() {
			public void onClick(View v) {
				Context context = getApplicationContext();

				try {
					if (username.getText().length() == 0 || password.getText().length() == 0) {
						Toast.makeText(context, R.string.enterLogin, Toast.LENGTH_SHORT).show();
					} else {
					    try {
					        DisplayLogin.this.username = URLEncoder.encode(username.getText().toString().trim(), "UTF-8");
					        DisplayLogin.this.password = URLEncoder.encode(password.getText().toString().trim(), "UTF-8");
					    } catch (UnsupportedEncodingException e) {
					        Log.e(TAG, "Could not encode URL from UTF-8", e);
					    }
				    	// Must come after the fields are set, because onPrepareDialog reads them
				    	// to build the verify thread.
				    	showDialog(DialogFactory.DIALOG_SYSTEM_VERIFYING_ACCOUNT);
					}
				} catch (AppException ae) {
					Log.e(TAG, ae.getError().getText() + " - " + context.getResources().getString(ae.getError().getRefId()), ae);
					Toast.makeText(context, ae.getError().getRefId(), Toast.LENGTH_SHORT).show();
				}
			}
    	};
   }
    
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	switch (id) {
    	case DialogFactory.DIALOG_USER_SELECT_PROFILE:
	        // The profile dialog gets a completion listener that has its own spinner dialog,
	        // separate from the four system spinners below.
	        LoginCompleteListener loginCompleteListener = new LoginCompleteListener(getApplicationContext(), new ProcessMessageHandler(this, handler, 
                    DialogFactory.createSpinnerDialog(this, false)));
	        dialog = new ProfileDialog(this, false, loginCompleteListener, handler);
	        break;
        case DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_PROFILES:
        case DialogFactory.DIALOG_SYSTEM_DELETING_DATA:
        case DialogFactory.DIALOG_SYSTEM_VERIFYING_ACCOUNT:
        case DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_DOCUMENTS:
    		// The four system ids share one kind of spinner, and onPrepareDialog tells them apart
    		// to pick the worker.
    		dialog = DialogFactory.createSpinnerDialog(this, false);
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	
		return dialog;
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The startup screen's delayed opening of the document list is dropped once the user left.
		handler.removeMessages(MsgBuilder.MSG_DISPLAY_ACTIVITY);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		Thread thread = null;

		switch (id) {
		case DialogFactory.DIALOG_USER_SELECT_PROFILE:
	        ProfileController profileController = new ProfileController(this.getApplicationContext());
	        ((ProfileDialog) dialog).prepare(profileController.getProfileList(new ProfileQuery()));
			break;
		case DialogFactory.DIALOG_SYSTEM_DELETING_DATA:
			thread = new DeleteAllDataThread(this.getApplicationContext(), new ProcessMessageHandler(this, handler, (ProgressDialog) dialog), null, handler);	
			break;
		case DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_PROFILES:
	    	thread = new RetrieveProfilesThread(this.getApplicationContext(), new ProcessMessageHandler(this, handler, (ProgressDialog) dialog));
	    	
			break;	
		case DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_DOCUMENTS:
	    	thread = new RetrieveDocumentsThread(this.getApplicationContext(), new ProcessMessageHandler(this, handler, (ProgressDialog) dialog), 
	    	        true, new SynchronizeQuery(SynchronizeQuery.SYNC_FIRST_TIME_LOGIN));	   
	    	break;
		case DialogFactory.DIALOG_SYSTEM_VERIFYING_ACCOUNT:
		    thread = new VerifyAccountThread(this.getApplicationContext(), new ProcessMessageHandler(this, handler, (ProgressDialog) dialog), 
		            this.username, this.password);	
			break; 
		default:
			break;
		}

	    if (thread != null) {
	        // Workers run at minimum priority to keep the spinner responsive; ids without a worker
	        // start nothing.
	        thread.setPriority(Thread.MIN_PRIORITY);
	        thread.start();
	    }
	}
}
