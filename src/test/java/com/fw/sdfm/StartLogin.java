/*
 * Starts the stub server on port 8088, builds the activity the package's launch Intent names under
 * Robolectric with native graphics, prints its visible view tree and saves the drawn decor view to
 * target/login.png. print walks the tree depth-first, skipping invisible views with their
 * children; spinners show every item with the selected one in brackets, text views show their text
 * or else their hint in parentheses, and check boxes add [x] or [ ].
 */
package com.fw.sdfm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Server;

/**
 * The start (README): Robolectric plays the host. It starts the server stand-in, opens the
 * launcher activity that the manifest names, prints what the screen shows and saves a screenshot
 * to target/login.png. Excluded from the test run; run with -Dtest=StartLogin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLogin {
	@Test
	public void start() throws Exception {
		Server.start(8088);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fw.sdfm");
		// The class name is resolved by reflection, so whichever launcher activity the manifest
		// declares is opened.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		print(root, "  ");
		// The size comes from the layout done by setup(); createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The directory is made first so FileOutputStream can create the file.
		new java.io.File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/login.png");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A Spinner is a ViewGroup, so it is tested before that branch to print its items instead
		// of its children.
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < spinner.getCount(); i++) {
				items.append(i == spinner.getSelectedItemPosition() ? " [" : " ")
						.append(spinner.getItemAtPosition(i)).append(i == spinner.getSelectedItemPosition() ? "]" : "");
			}
			System.out.println(indent + "Spinner:" + items);
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Buttons and edit fields are TextViews too, so the simple class name tells them
			// apart.
			System.out.println(indent + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")")
					+ (view instanceof android.widget.CheckBox
							? (((android.widget.CheckBox) view).isChecked() ? " [x]" : " [ ]") : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
