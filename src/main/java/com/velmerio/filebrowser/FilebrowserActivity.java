/*
 * Shows the entries of one folder as a list and lets the user go into a subfolder, up to the
 * parent, or open a picture in GalleryLibActivity. listDir builds each listing. It stops the
 * previous FileIconLoader and fills parallel arrays of names, types, thumbnails and loaded flags,
 * indexed by row. It then starts a new loader over those arrays. The loader posts to _handler, and
 * that makes FileAdapter redraw its rows from the same arrays.
 */
package com.velmerio.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerio.GalleryLib.GalleryLibActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Lists a folder, one row per entry, and has a FileIconLoader decode the picture thumbnails in the
 * background. Folders open in place; pictures open in the gallery.
 */
public class FilebrowserActivity extends Activity {
	public enum FILETYPE { DIR, PIC, FILE }

	/**
	 * Folder being shown; item clicks and the parent button resolve their paths against it.
	 */
	private String _curDir;
	/**
	 * Row-indexed parallel arrays: entry i of each one describes row i. listDir replaces all four
	 * together, so their lengths always match.
	 */
	private String[] _fileList = new String[0];
	private FILETYPE[] _fileTypeList = new FILETYPE[0];
	private BitmapDrawable[] _drawableList = new BitmapDrawable[0];
	private boolean[] _isLoadedList = new boolean[0];
	/**
	 * Loader for the current listing, or null before the first listDir; this class only touches
	 * its _running flag.
	 */
	private FileIconLoader _iconLoader = null;
	private final FileAdapter _adapter = new FileAdapter();

	// The loader posts 502 after each picture it decodes.
	private final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 502) _adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);

		ListView list = (ListView) findViewById(R.id.listFiles);
		list.setAdapter(_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				File file = new File(_curDir, _fileList[position]);
				// Folders reload the list in place and pictures start GalleryLibActivity with the
				// file URI; FILE rows match neither branch and do nothing.
				if (_fileTypeList[position] == FILETYPE.DIR) {
					listDir(file.getPath());
				} else if (_fileTypeList[position] == FILETYPE.PIC) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file),
							FilebrowserActivity.this, GalleryLibActivity.class));
				}
			}
		});
		findViewById(R.id.parentDirButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String parent = new File(_curDir).getParent();
				// getParent is null at the filesystem root, for example for "/", so the button
				// does nothing there.
				if (parent != null) listDir(parent);
			}
		});

		Uri data = getIntent().getData();
		// A path in the intent data opens that folder; with no data the external storage root is
		// listed.
		listDir(data != null ? data.getPath() : Environment.getExternalStorageDirectory().getPath());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the flag; it does not wait for the loader to finish.
		stopLoader();
	}

	private void stopLoader() {
		if (_iconLoader != null) _iconLoader._running = false;
	}

	void listDir(String dir) {
		stopLoader();
		// File.list returns null when dir is not a readable folder, and that becomes an empty
		// listing.
		String[] names = new File(dir).list();
		if (names == null) names = new String[0];
		// String order compares UTF-16 code units, so uppercase sorts before lowercase: "B.jpg"
		// comes before "a.jpg".
		Arrays.sort(names);

		_curDir = dir;
		_fileList = names;
		_fileTypeList = new FILETYPE[names.length];
		_drawableList = new BitmapDrawable[names.length];
		_isLoadedList = new boolean[names.length];
		for (int i = 0; i < names.length; i++) {
			// Folders are checked first, so a folder named x.jpg stays DIR. The length check
			// rejects a bare ".jpg" (4 chars), which the regex alone would accept because .* may
			// be empty. (?i) lets "A.JPEG" match.
			if (new File(dir, names[i]).isDirectory()) _fileTypeList[i] = FILETYPE.DIR;
			// The extensions the gallery lists, in any case.
			else if (names[i].length() > 4 && names[i].matches("(?i).*\\.(jpg|jpeg|png|gif|bmp)"))
				_fileTypeList[i] = FILETYPE.PIC;
			else _fileTypeList[i] = FILETYPE.FILE;
		}
		((TextView) findViewById(R.id.currDirName)).setText(dir);
		// Redraws with placeholder icons before the loader starts filling in thumbnails.
		_adapter.notifyDataSetChanged();

		// The new loader receives the arrays just allocated for this listing.
		_iconLoader = new FileIconLoader(this, _handler, _drawableList, _isLoadedList,
				_fileTypeList, _fileList, dir);
		_iconLoader.start();
	}

	private class FileAdapter extends BaseAdapter {
		public int getCount() {
			return _fileList.length;
		}

		public Object getItem(int position) {
			return _fileList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row still carries the previous row's icon, so every branch below sets
			// one.
			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.list_item_file, parent, false);
			((TextView) row.findViewById(R.id.filename)).setText(_fileList[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.fileicon);
			// A loaded thumbnail takes priority over the placeholder for the row's type.
			if (_isLoadedList[position]) icon.setImageDrawable(_drawableList[position]);
			else if (_fileTypeList[position] == FILETYPE.PIC) icon.setImageResource(R.drawable.picicon);
			else if (_fileTypeList[position] == FILETYPE.DIR) icon.setImageResource(R.drawable.folder_icon);
			else icon.setImageResource(R.drawable.fileicon);
			return row;
		}
	}
}
