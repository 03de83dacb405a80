/*
 * Runs one activity under Robolectric from the command line and prints its state. The activity
 * property picks Usage or FilebrowserActivity; any other value gives GalleryLibActivity. The data
 * property becomes a file URI on the launch intent, and tap is a comma-separated list of steps.
 * After launch and after each step the main looper runs for about 1.2 s so that background work
 * arrives. Toasts are collected, and the message of any alert dialog still showing is printed. At
 * the end it prints the visible view tree, the toasts, every started intent and whether the
 * activity is finishing.
 */
import static com.velmerio.Helpers.runLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.GalleryLib.GalleryLibActivity;
import com.velmerio.GhostCam.Usage;
import com.velmerio.filebrowser.FilebrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one screen with Robolectric as Android would, performs the given taps and prints what
 * the screen shows. Not a test (surefire skips the name unless asked):
 * mvn -q test -Dtest=Start -Dactivity=gallery|usage|filebrowser [-Ddata=PATH] [-Dtap=a,b:N,ok]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "gallery");
		Class<? extends Activity> screen = name.equals("usage") ? Usage.class
				: name.equals("filebrowser") ? FilebrowserActivity.class : GalleryLibActivity.class;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String data = System.getProperty("data", "");
		// An empty data property leaves the intent with no data URI.
		if (!data.isEmpty()) intent.setData(Uri.fromFile(new File(data)));
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		runLooper(1200);
		List<String> toasts = new ArrayList<String>();
		noteToast(toasts);
		// Without a tap property, split yields a single empty string, which the next line skips.
		for (String tap : System.getProperty("tap", "").split(",")) {
			if (tap.isEmpty()) continue;
			System.out.println("tap " + tap);
			tap(activity, tap);
			runLooper(1200);
			noteToast(toasts);
			// Only the latest dialog is checked, and only when it is an AlertDialog that is still
			// showing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing())
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
		}
		print(activity.findViewById(android.R.id.content), "");
		for (String toast : toasts)
			System.out.println("toast: " + toast);
		Intent started;
		// Drains the queue of started activities, printing each one in the order it was started.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null)
			System.out.println("started: " + describe(started));
		if (activity.isFinishing()) System.out.println("finished");
	}

	/** Each step shows one toast at most; the shadow gives the text of the latest alone. */
	static void noteToast(List<String> toasts) {
		if (ShadowToast.shownToastCount() > toasts.size()) toasts.add(ShadowToast.getTextOfLatestToast());
	}

	static void tap(Activity activity, String tap) {
		// "ok" and "cancel" press the positive or negative button of the latest dialog, which must
		// be an AlertDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (tap.equals("ok") || tap.equals("cancel")) {
			((AlertDialog) dialog).getButton(tap.equals("ok") ? AlertDialog.BUTTON_POSITIVE
					: AlertDialog.BUTTON_NEGATIVE).performClick();
			return;
		}
		// Any other step is a view id name, optionally followed by :N. "parentDirButt" clicks that
		// view; "listFiles:3" item-clicks row 3 of that adapter view.
		String[] parts = tap.split(":");
		View view = activity.findViewById(activity.getResources()
				.getIdentifier(parts[0], "id", activity.getPackageName()));
		if (parts.length == 1) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view;
			int position = Integer.parseInt(parts[1]);
			// getChildAt counts visible children only, so the position is shifted by the first
			// visible one: for row 5 with row 3 first on screen, child 2 is clicked.
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
					position, position);
		}
	}

	static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID)
			line += " " + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
		if (view instanceof ImageView) {
			Drawable d = ((ImageView) view).getDrawable();
			// Reports the bitmap's size when there is one, otherwise the drawable's intrinsic
			// size, which is -1 for drawables that have none.
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null)
				line += " picture " + ((BitmapDrawable) d).getBitmap().getWidth() + "x"
						+ ((BitmapDrawable) d).getBitmap().getHeight();
			else if (d != null) line += " picture " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
		}
		if (view instanceof AdapterView) line += " items " + ((AdapterView<?>) view).getCount();
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	/**
	 * Extras that are themselves intents, such as a chooser's wrapped intent, are described
	 * recursively inside brackets.
	 */
	static String describe(Intent intent) {
		String text = "action=" + intent.getAction() + " type=" + intent.getType() + " data="
				+ intent.getData();
		Bundle extras = intent.getExtras();
		if (extras != null)
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text += " " + key + "="
						+ (value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
			}
		return text;
	}
}
