/*
 * Drives GalleryLibActivity under Robolectric with real picture files written into temporary
 * folders. It checks the big picture in galleryBG, the thumbnail strip, toasts, the share chooser,
 * the delete dialog, and the hiding of the strip and menu when idle. Each test starts the activity
 * with an ACTION_VIEW intent whose data is a picture, a folder or nothing, and expected sizes
 * follow from the pixel sizes written. File.listFiles has no fixed order, so tests that depend on
 * order take their expectations from the same listing.
 */
package com.velmerio.GalleryLib;

import static com.velmerio.Helpers.runLooper;
import static com.velmerio.Helpers.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryLibActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<GalleryLibActivity> controller;
	private boolean paused;

	private GalleryLibActivity start(File data) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (data != null) intent.setData(Uri.fromFile(data));
		// setup() runs create, start and resume, so a picture is already shown when this returns.
		controller = Robolectric.buildActivity(GalleryLibActivity.class, intent).setup();
		return controller.get();
	}

	@After
	public void stopTimer() {
		// Pausing stops the activity's timer thread, which would otherwise keep running after the
		// test; pauseStopsTimerAndDestroyFreesViews checks this.
		if (controller != null && !paused) controller.pause();
	}

	private Bitmap shown() {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) controller.get().findViewById(R.id.galleryBG)).getDrawable();
		// Null when nothing is shown, as with an empty folder.
		return d == null ? null : d.getBitmap();
	}

	private Gallery gallery() {
		return (Gallery) controller.get().findViewById(R.id.gallery);
	}

	/** The pictures in the order the folder lists them, as the activity reads it. */
	private File[] listed(File dir) {
		return dir.listFiles();
	}

	@Test
	public void openShowsIncomingFileFolderOrStorageRoot() throws Exception {
		File dir = tmp.newFolder("pics");
		File big = writePicture(new File(dir, "big.jpg"), 1600, 1200);
		writePicture(new File(dir, "small.png"), 300, 200);

		start(big);
		// Opening one file loads its whole folder, and the toast names that folder.
		assertEquals("Loaded pictures from " + dir.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(2, gallery().getCount());
		// 1,920,000 px halves twice to 400x300, within 409920 px.
		assertEquals(400, shown().getWidth());
		assertEquals(300, shown().getHeight());
		controller.pause();

		start(dir);
		// Starting at the folder shows its first listed picture: 400 wide if that is big.jpg after
		// halving, otherwise small.png's 300.
		int firstWidth = listed(dir)[0].getName().equals("big.jpg") ? 400 : 300;
		assertEquals(firstWidth, shown().getWidth());
		controller.pause();

		// With no data the activity lists the external storage folder, and the count of 1 requires
		// this to be the only picture there.
		writePicture(new File(Environment.getExternalStorageDirectory(), "root.jpg"), 50, 40);
		start(null);
		assertEquals(1, gallery().getCount());
		assertEquals(50, shown().getWidth());
	}

	@Test
	public void nameFilterListsPictureExtensionsInAnyCase() throws Exception {
		File dir = tmp.newFolder("pics");
		// Every file holds real picture data whatever its name, so the count of five shows the
		// filter goes by name. The five names ending in a picture extension pass in any case,
		// while ".jpg", "a.txt" and "jpg" do not.
		for (String name : new String[] { "a.JPG", "b.jpeg", "c.Png", "d.gif", "e.BMP", ".jpg", "a.txt", "jpg" })
			writePicture(new File(dir, name), 20, 20);
		start(dir);
		assertEquals(5, gallery().getCount());
	}

	@Test
	public void emptyFolderShowsNothingAndShareAndDeleteAreInert() throws Exception {
		File dir = tmp.newFolder("empty");
		// With an empty folder, share starts nothing and delete opens no dialog.
		GalleryLibActivity activity = start(dir);
		assertNull(shown());
		activity.findViewById(R.id.galMenuShare).performClick();
		activity.findViewById(R.id.galMenuDel).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void browseShowsThumbnailsAndTappedPicture() throws Exception {
		File dir = tmp.newFolder("pics");
		writePicture(new File(dir, "a.jpg"), 100, 80);
		writePicture(new File(dir, "b.jpg"), 200, 160);
		start(dir);
		Gallery gallery = gallery();
		assertTrue(gallery.getChildCount() > 0);
		ViewGroup.LayoutParams params = gallery.getChildAt(0).getLayoutParams();
		// Each thumbnail in the strip is laid out at 120x120, whatever the picture's size.
		assertEquals(120, params.width);
		assertEquals(120, params.height);

		// Tapping position 1 shows that picture and a toast counting from one, so the second of
		// two reads "[2/2]".
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		assertEquals("[2/2]", ShadowToast.getTextOfLatestToast());
		assertEquals(listed(dir)[1].getName().equals("a.jpg") ? 100 : 200, shown().getWidth());
	}

	@Test
	public void shareSendsCurrentPictureThroughChooser() throws Exception {
		File dir = tmp.newFolder("pics");
		File picture = writePicture(new File(dir, "a.jpg"), 100, 80);
		writePicture(new File(dir, "b.jpg"), 200, 160);
		GalleryLibActivity activity = start(picture);
		activity.findViewById(R.id.galMenuShare).performClick();

		// Started from a.jpg, the shared stream must be that file and not its neighbour b.jpg.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share photo via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.parse("file://" + picture.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Taps Delete, then the dialog's button; the dialog hands the tap on through the looper.
	 * Returns the file the dialog named.
	 */
	private String delete(int button) {
		controller.get().findViewById(R.id.galMenuDel).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Confirm delete", shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog reads "Are you sure want to delete <path> ?", so removing both ends leaves
		// the path.
		return message.replace("Are you sure want to delete ", "").replace(" ?", "");
	}

	@Test
	public void deleteConfirmedRemovesFileAndShowsNextOrNewLast() throws Exception {
		File dir = tmp.newFolder("pics");
		writePicture(new File(dir, "a.jpg"), 100, 80);
		writePicture(new File(dir, "b.jpg"), 120, 80);
		writePicture(new File(dir, "c.jpg"), 140, 80);
		// Expectations come from this listing because the activity shows pictures in the same
		// order.
		File[] order = listed(dir);

		// Deleting the middle picture keeps the index, so the picture after it is shown and two
		// remain.
		start(order[1]);
		assertEquals(order[1].getPath(), delete(AlertDialog.BUTTON_POSITIVE));
		assertFalse(order[1].exists());
		assertEquals(2, gallery().getCount());
		assertEquals(shownWidthOf(order[2]), shown().getWidth());

		// The current picture is now the last: deleting it moves the index back. Each dialog
		// names the picture it deletes.
		assertEquals(order[2].getPath(), delete(AlertDialog.BUTTON_POSITIVE));
		assertFalse(order[2].exists());
		assertEquals(shownWidthOf(order[0]), shown().getWidth());

		// Deleting the only picture left finishes the activity.
		assertEquals(order[0].getPath(), delete(AlertDialog.BUTTON_POSITIVE));
		assertFalse(order[0].exists());
		assertTrue(controller.get().isFinishing());
	}

	private int shownWidthOf(File file) {
		// Maps a name back to the width written for it in
		// deleteConfirmedRemovesFileAndShowsNextOrNewLast.
		return file.getName().equals("a.jpg") ? 100 : file.getName().equals("b.jpg") ? 120 : 140;
	}

	@Test
	public void deleteCancelledKeepsFile() throws Exception {
		File dir = tmp.newFolder("pics");
		File picture = writePicture(new File(dir, "a.jpg"), 100, 80);
		start(picture);
		// Cancel leaves the file, the strip and the activity as they were.
		delete(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(picture.exists());
		assertEquals(1, gallery().getCount());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void stripAndMenuHideWhenIdleAndComeBackOnTap() throws Exception {
		File dir = tmp.newFolder("pics");
		writePicture(new File(dir, "a.jpg"), 100, 80);
		GalleryLibActivity activity = start(dir);
		View menu = activity.findViewById(R.id.galLOMenuHolder);

		long begin = System.currentTimeMillis();
		// Polls in 200 ms steps until the strip hides, giving up after 20 s; hiding in under 8 s
		// fails the test.
		while (gallery().getVisibility() == View.VISIBLE && System.currentTimeMillis() - begin < 20000)
			runLooper(200);
		long idle = System.currentTimeMillis() - begin;
		assertEquals(View.GONE, gallery().getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue("hid after " + idle + " ms", idle >= 8000);

		// A tap on the big picture brings the strip and the menu back at once.
		activity.findViewById(R.id.galleryBG).performClick();
		assertEquals(View.VISIBLE, gallery().getVisibility());
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The tap restarted the count, so the next ticks do not hide them at once.
		runLooper(3000);
		assertEquals(View.VISIBLE, gallery().getVisibility());
	}

	@Test
	public void pauseStopsTimerAndDestroyFreesViews() throws Exception {
		File dir = tmp.newFolder("pics");
		writePicture(new File(dir, "a.jpg"), 100, 80);
		GalleryLibActivity activity = start(dir);
		// The timer thread is private, so reflection reads the _thread field.
		Field field = GalleryLibActivity.class.getDeclaredField("_thread");
		field.setAccessible(true);
		Thread timer = (Thread) field.get(activity);
		assertTrue(timer.isAlive());

		ImageView picture = (ImageView) activity.findViewById(R.id.galleryBG);
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.RootView);
		controller.pause();
		// Marked as paused so that the @After hook skips its own pause.
		paused = true;
		// Waits up to 2 s for the thread to end after pause.
		timer.join(2000);
		assertFalse(timer.isAlive());

		controller.stop().destroy();
		// After destroy, the big picture's drawable holds no bitmap and the root view has no
		// children left.
		assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		assertEquals(0, root.getChildCount());
	}
}
