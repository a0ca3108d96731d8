/*
 * Launches the app as Android would and leaves a picture and a text dump of its first screen. The
 * package manager is asked which activity in this package answers a MAIN intent with the LAUNCHER
 * category. That activity is built and shown with Robolectric, and the main looper runs its
 * pending work. The window's decor view is then drawn into a bitmap and saved as a PNG, and the
 * view tree is walked to print each visible, non-empty text.
 */
package com.tornetor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app the way Android does, in its host here (Robolectric): the launcher activity that the
 * manifest names, created, started and shown. The app server is the one that the property
 * tornetor.appserver.url names. It leaves a screenshot in target/start.png and prints the screen's texts.
 * Not part of the test run: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Restricting the intent to the app's own package keeps other activities out of the query;
		// the first match is used, and with no match found.get(0) throws and the run fails.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().visible().get();
		// Idling the main looper runs work the activity posted while starting, so the screenshot
		// shows the settled screen.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw()
		// render real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist or the
		// stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + activityClass.getName() + " (target/start.png):");
		printTexts(root);
	}

	/**
	 * A depth-first walk. A view that is not VISIBLE is skipped together with all its children. A
	 * text view prints only when its text is non-empty, and groups recurse into their children in
	 * child order.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
