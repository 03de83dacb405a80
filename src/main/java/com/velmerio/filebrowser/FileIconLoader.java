/*
 * Decodes small thumbnails for PIC entries on a background thread and fills caller-owned arrays
 * that run parallel to the file-name list. After each PIC entry it posts message 502 to the
 * handler so the UI can redraw. Setting _running to false stops the loop before the next entry.
 */
package com.velmerio.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

public class FileIconLoader extends Thread {
	private Context _context = null;
	private Handler _handler = null;
	private BitmapDrawable[] _drawableList = null;
	private boolean[] _isLoadedList = null;
	private FilebrowserActivity.FILETYPE[] _fileTypeList = null;
	private String[] _fileList = null;
	private String _curDir = null;
	public volatile boolean _running = true;
	   
	FileIconLoader(Context cx, 
				  Handler handler, 
				  BitmapDrawable[] blist,
				  boolean[] isLdlist,
				  FilebrowserActivity.FILETYPE[] flist,
				  String[] nlist,
				  String curdir){
		super("Icon Loader");
		_context = cx;
		_handler = handler;
		_drawableList = blist;
		_isLoadedList = isLdlist;
		_fileTypeList = flist;
		_fileList = nlist;
		_curDir = curdir;
	}
	
	/**
	 * Reads only the image bounds, then halves the height until it is at most 64 px to pick a
	 * power-of-two inSampleSize; e.g. 300 px tall gives 150, 75, 37 and ss 8. Width is ignored,
	 * the drawable is bounded to 64x64 whatever its shape, and null is returned on any decode
	 * failure.
	 */
	BitmapDrawable getDecodeIcon(String fs){
		try{
			 BitmapFactory.Options opts = new BitmapFactory.Options(); 
			 opts.inJustDecodeBounds = true;
			 BitmapFactory.decodeFile(fs, opts); 
			 
			 int imgw = opts.outWidth;
			 int imgh = opts.outHeight;
			 int ss=1; 
			 while(true){ 
				 if(imgh>64) { 
					 imgw/=2;
					 imgh/=2;
					 ss*=2;
				 } else break;
			  }
			  opts.inJustDecodeBounds = false; 
			  opts.inSampleSize = ss; //downscale so the height fits 64px
			  Bitmap img = BitmapFactory.decodeFile(fs, opts); //decoding bitmap
			  if (img == null) return null;
			  BitmapDrawable dr = new BitmapDrawable(img); 
			  dr.setBounds(0, 0, 64,64); 
			  return dr;
		 }
		 catch(Exception ex){
			 return null;
		 }
	}
	
	@Override
	public void run(){
		int i=0;
		// i advances for every entry, not only PIC entries, so it stays aligned with _fileList and
		// the parallel arrays.
		for(String f: _fileList){
			if(!_running) break;
			if(_fileTypeList[i]==FilebrowserActivity.FILETYPE.PIC){
				_drawableList[i]=getDecodeIcon(_curDir+"/"+f);       
				if(_drawableList[i]!=null) _isLoadedList[i]=true;
				// Sent even when decoding returned null, so the handler sees one message per PIC
				// entry.
				Message msg = _handler.obtainMessage(502);
				msg.sendToTarget();
				i++;
			}else i++;
		}
	}	
}
