/*
 * Checks FilebrowserActivity and FileIconLoader against a temporary folder. The folder holds a
 * subfolder with one PNG, a 640x480 JPEG, a 100x300 picture named b.PNG and a text file. Activity
 * tests open the folder through the intent's data URI. They read rows by calling the adapter's
 * getView with no recycled view, so each call builds a fresh row from the current arrays. Loader
 * tests call run() directly on the test thread, with a Receiver handler that counts messages
 * instead of queuing them.
 */
package com.velmerio.filebrowser;

import static com.velmerio.Helpers.runLooper;
import static com.velmerio.Helpers.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerio.GalleryLib.GalleryLibActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilebrowserActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private File photo;

	@Before
	public void makeFolder() throws Exception {
		dir = tmp.newFolder("pics");
		new File(dir, "sub").mkdir();
		// The subfolder makes sub a DIR row and gives folder navigation a listing with one entry.
		writePicture(new File(dir, "sub/inner.png"), 10, 10);
		photo = writePicture(new File(dir, "a.jpg"), 640, 480);
		writePicture(new File(dir, "b.PNG"), 100, 300);
		try (FileWriter out = new FileWriter(new File(dir, "notes.txt"))) {
			out.write("not a picture");
		}
	}

	private FilebrowserActivity open(File folder) {
		return Robolectric.buildActivity(FilebrowserActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(folder))).setup().get();
	}

	private static ListView list(FilebrowserActivity activity) {
		return (ListView) activity.findViewById(R.id.listFiles);
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.filename)).getText().toString();
	}

	private static Drawable icon(ListView list, int row) {
		return ((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.fileicon)).getDrawable();
	}

	@Test
	public void listsFolderAndShowsThumbnailsOnceLoaded() throws Exception {
		FilebrowserActivity activity = open(dir);
		ListView list = list(activity);
		assertEquals(dir.getPath(), ((TextView) activity.findViewById(R.id.currDirName)).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
		// Rows follow the sorted names, so the folder sub comes last of the four.
		String[] names = { "a.jpg", "b.PNG", "notes.txt", "sub" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], name(list, i));

		long begin = System.currentTimeMillis();
		// Polls every 100 ms, for up to 5 s, until b.PNG's thumbnail has come back through the
		// handler.
		while (!(icon(list, 1) instanceof BitmapDrawable) && System.currentTimeMillis() - begin < 5000)
			runLooper(100);
		// Halved until at most 64 px high: 640x480 by 8, 100x300 by 8.
		Bitmap a = ((BitmapDrawable) icon(list, 0)).getBitmap();
		Bitmap b = ((BitmapDrawable) icon(list, 1)).getBitmap();
		assertEquals(80, a.getWidth());
		assertEquals(60, a.getHeight());
		assertEquals(12, b.getWidth());
		assertEquals(37, b.getHeight());
		// Rows with no thumbnail keep their placeholder resource: the file icon for the text file
		// and the folder icon for sub.
		assertEquals(R.drawable.fileicon, shadowOf(icon(list, 2)).getCreatedFromResId());
		assertEquals(R.drawable.folder_icon, shadowOf(icon(list, 3)).getCreatedFromResId());
	}

	@Test
	public void folderRowOpensItAndParentButtonGoesBack() {
		FilebrowserActivity activity = open(dir);
		ListView list = list(activity);
		TextView current = (TextView) activity.findViewById(R.id.currDirName);

		// A null view is enough because the click listener reads only the position; row 3 is sub.
		list.performItemClick(null, 3, 3);
		assertEquals(new File(dir, "sub").getPath(), current.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("inner.png", name(list, 0));

		activity.findViewById(R.id.parentDirButt).performClick();
		assertEquals(dir.getPath(), current.getText().toString());
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void pictureRowOpensItInGalleryAndOtherFilesDoNothing() {
		FilebrowserActivity activity = open(dir);
		// Row 2 is notes.txt, a FILE row, so nothing starts.
		list(activity).performItemClick(null, 2, 2);
		assertNull(shadowOf(activity).getNextStartedActivity());

		list(activity).performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryLibActivity.class.getName(), intent.getComponent().getClassName());
		// Row 0 opens a.jpg, which is passed to the gallery as a file URI.
		assertEquals(Uri.fromFile(photo), intent.getData());
	}

	/** Counts the loader's messages as it sends them, and can stop it at the first. */
	private static class Receiver extends Handler {
		FileIconLoader loader;
		boolean stopAtFirst;
		int sent;

		Receiver() {
			super(Looper.getMainLooper());
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			assertEquals(502, msg.what);
			sent++;
			// Clearing _running here stops the loader right after its first message.
			if (stopAtFirst) loader._running = false;
			return true;
		}
	}

	private FileIconLoader loader(Receiver receiver, BitmapDrawable[] drawables, boolean[] loaded) {
		FilebrowserActivity.FILETYPE[] types = { FilebrowserActivity.FILETYPE.PIC,
				FilebrowserActivity.FILETYPE.FILE, FilebrowserActivity.FILETYPE.PIC };
		// sub/inner.png is a real PNG typed FILE, so a thumbnail for it would mean decoding
		// followed the file's content rather than its type.
		String[] files = { "a.jpg", "sub/inner.png", "b.PNG" };
		receiver.loader = new FileIconLoader(null, receiver, drawables, loaded, types, files, dir.getPath());
		return receiver.loader;
	}

	@Test
	public void loaderDecodesOnlyPicturesAndSendsOneMessageEach() {
		Receiver receiver = new Receiver();
		BitmapDrawable[] drawables = new BitmapDrawable[3];
		boolean[] loaded = new boolean[3];
		loader(receiver, drawables, loaded).run();
		assertEquals(2, receiver.sent);
		assertTrue(loaded[0]);
		// Bounds are 64x64 for a.jpg, even though its thumbnail bitmap is 80x60 in the activity
		// test.
		assertEquals(64, drawables[0].getBounds().width());
		assertEquals(64, drawables[0].getBounds().height());
		assertFalse(loaded[1]);
		assertNull(drawables[1]);
		assertTrue(loaded[2]);
	}

	@Test
	public void clearingRunningStopsLoaderBeforeNextFile() {
		Receiver receiver = new Receiver();
		receiver.stopAtFirst = true;
		boolean[] loaded = new boolean[3];
		loader(receiver, new BitmapDrawable[3], loaded).run();
		// b.PNG at index 2 is never reached, because the flag drops after the first message.
		assertEquals(1, receiver.sent);
		assertTrue(loaded[0]);
		assertFalse(loaded[2]);
	}
}
