/*
 * Shows the image files of one directory as a full-screen picture, with a horizontal thumbnail
 * strip and a share/delete menu laid over it. onCreate picks the directory from the incoming
 * intent's path, or the external storage root when there is none. loadPictureList fills
 * _pictureList with image paths. setPictureImage and the adapter's getView both decode from that
 * list by index. A background thread started in onResume posts a message to a main-thread Handler
 * about once a second; each message counts _timeout down, and at zero the strip and menu are
 * hidden. Any touch, tap or menu click restores the full count.
 */
package com.velmerio.GalleryLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the activity itself is the body of the idle-timer thread that onResume
 * starts.
 */
public class GalleryLibActivity extends Activity implements Runnable
{
	private Bitmap _imageBitmap = null;
	
	/**
	 * Written on the main thread in onResume and onPause and read by the timer thread's loop;
	 * volatile makes a change visible to that loop so it stops after a pause.
	 */
	private volatile boolean _isRunning;
	private List<String> _pictureList = new ArrayList<String>();
	
	/**
	 * Holds one slot per entry of _pictureList, filled with null in onCreate, so removing index k
	 * from both lists keeps them aligned.
	 */
	private List<Bitmap> _bitmapGalList;
	private final int GAL_GRID_TIMEOUT = 10;
	/**
	 * Drops by one per Handler message, about once a second, starting from 10; at 0 the strip and
	 * menu are hidden, and each user interaction sets it back to GAL_GRID_TIMEOUT.
	 */
	private int _timeout = GAL_GRID_TIMEOUT;
	private Gallery _gallery;
	private ImageAdapter _imageAdapter;
	
	private ImageButton _shareMenu;
    private ImageButton _delMenu;
    private LinearLayout _menuHolder;
    private LayoutInflater layoutInflater = null;
    /**
     * Index into _pictureList of the picture shown large; share and delete both act on this entry.
     */
    private int _currPicIdx = 0;
    private final int DIALOG_DELETE_PIC = 0;
    private Uri _intentData;
    
    ApplicationInfo _appInfo = null;
    /**
     * True only when the VERSION meta-data value equals "PRO"; in that case no AdsTask is created.
     */
    private boolean _PRO_VERSION = false;
    
    private ImageView _bgImage;
	private Thread _thread;
	
    AdsTask _adsTask = null;
    String _MOBFOXID= null;
    String _ADMOBID= null;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);	//always remember to call the original Activity onCreate methode!
		// Window features must be requested before setContentView, so these calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery);
        getMemInfo();        
        
        // The context's own ApplicationInfo carries no meta-data; the package manager gives it when
        // asked for.
        try {
        	_appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        	_appInfo = getApplicationInfo();
        }
        
        Bundle appMetaDat = _appInfo.metaData;
        if (appMetaDat!=null){
        	// The null check comes first so equals is never called on a missing key.
        	if ((appMetaDat.get("VERSION")!= null) && (appMetaDat.get("VERSION").equals("PRO"))){
        		_PRO_VERSION = true;
        	}
        	_MOBFOXID   = (String)appMetaDat.get("MOBFOXID");
        	Log.d("DBG","MOBFOXID="+_MOBFOXID);
        	
        	_ADMOBID    = (String)appMetaDat.get("ADMOBID");
        	Log.d("DBG","ADMOBID="+_ADMOBID);
        }

        layoutInflater = LayoutInflater.from(getBaseContext());
        // Create our 'control'
        View galMenu = layoutInflater.inflate(R.layout.gallery_menu, null);
        // Add our control to the foreground
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // addContentView places the menu layout over the gallery layout instead of replacing it,
        // so both are on screen together.
        addContentView(galMenu, layoutParamsControl);
        
        _shareMenu = (ImageButton) findViewById(R.id.galMenuShare);        
        _delMenu   = (ImageButton) findViewById(R.id.galMenuDel);
        _menuHolder = (LinearLayout)findViewById(R.id.galLOMenuHolder);
        
        _bgImage = (ImageView)findViewById(R.id.galleryBG);
        _gallery = (Gallery)findViewById(R.id.gallery);
        
        _delMenu.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				_timeout = GAL_GRID_TIMEOUT;
				// With an empty list _currPicIdx names no picture, so the dialog is not shown.
				if (_pictureList.size()!=0){
					removeDialog(DIALOG_DELETE_PIC);
					showDialog(DIALOG_DELETE_PIC);
				}
			}
		});
        
        _shareMenu.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				_timeout = GAL_GRID_TIMEOUT;
				if (_pictureList.size()!=0){
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					// The current picture is shared as a file URI built from its absolute path.
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + _pictureList.get(_currPicIdx)));  
					startActivity(Intent.createChooser(share, "Share photo via"));
				}
				
			}
		});
        
        _intentData = getIntent().getData();
        
        loadPictureList();
        
        // Filled with one null per picture so its size matches _pictureList from the start.
        _bitmapGalList = new ArrayList<Bitmap>(_pictureList.size());
        
        int listsize = _pictureList.size();
        for (int i=0; i<listsize; i++)
        {
        	_bitmapGalList.add(i, null);
        }
        
        _imageAdapter = new ImageAdapter(this);
        _gallery.setAdapter(_imageAdapter);
        
        _gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	public void onItemClick(AdapterView parent, View v, int position, long id) 
        	{
        		
        		// The toast shows a 1-based position, e.g. position 0 of 5 pictures shows [1/5].
        		Toast.makeText(GalleryLibActivity.this,  "[" + (position+1) + "/" + _pictureList.size() + "]", Toast.LENGTH_SHORT).show();
             	_currPicIdx = position;
             	setPictureImage(position);
             	_timeout = GAL_GRID_TIMEOUT;
        	}
        });
        
        _gallery.setOnTouchListener(new Gallery.OnTouchListener()
        {
        	public boolean onTouch(View view, MotionEvent event) 
        	{
        		// Returning false leaves the event to the Gallery so scrolling still works; the
        		// touch only resets the hide timer.
        		_timeout = GAL_GRID_TIMEOUT;
        		return false;
        	}       
        });

        // setPictureImage indexes the list, so nothing is decoded when the directory held no
        // images. With intent data, the picture whose file name matches is selected, falling back
        // to 0.
        if (_pictureList.size()>0){
        	if (_intentData!=null){
        		_currPicIdx = getFileIndex();
        		setPictureImage(_currPicIdx);
        	}
        	else{
        		setPictureImage(0);
        		_currPicIdx = 0;
        	}        	
        }
        
        
        
        _bgImage.setOnClickListener(new ImageView.OnClickListener()
		{
				@Override
				public void onClick(View view) {
					// Only acts while the strip is hidden; the timer handler hides it again once
					// the countdown ends.
					if(!_gallery.isShown())
					{
						_gallery.setVisibility(View.VISIBLE);
						  _gallery.startLayoutAnimation();
						 
						  _menuHolder.setVisibility(View.VISIBLE);
						  _menuHolder.startLayoutAnimation();
						  _timeout = GAL_GRID_TIMEOUT;
					}
				}
			}
		);
        
        // The ad identifiers are passed as read from meta-data and stay null when a key is absent.
        if (! _PRO_VERSION){
	        // google ads here
	    	_adsTask = new AdsTask(this, findViewById(R.id.adcontent), null, _ADMOBID, _MOBFOXID);
        }
    }
    
	
	/**
	 * Returns the first list entry whose file name is the incoming file's name, or 0 when nothing
	 * matches or there is no incoming data.
	 */
	private int getFileIndex()
	{
		if (_intentData!=null)
		{
			File file = new File(_intentData.getPath());
			int size = _pictureList.size();
			for (int i=0; i<size; i++)
			{
				// Only the last path segment is compared. Entries all come from the incoming
				// file's directory, so the name alone picks the right one, e.g. /x/a.jpg matches
				// entry /x/a.jpg.
				if (new File(_pictureList.get(i)).getName().equals(file.getName()))
				{
					return i;
				}
			}
		}	     
		return 0;
	}

	@Override
    protected void onPause() {
        super.onPause();
        // run() returns at its next loop check, after the current 10 ms sleep at most.
        _isRunning = false;
        
        if (_adsTask!=null){
    		_adsTask.onPause();
    	}
   }
	
	@Override
	protected void onResume() {
		super.onResume();
		_isRunning = true;
		
		// A fresh Thread is built on each resume because a finished thread cannot be started
		// again; the previous one ends once onPause has cleared _isRunning.
		_thread = new Thread(this);
		if (!_thread.isAlive()){
        	_thread.start();
        }	
		if (_adsTask!=null){
    		_adsTask.onResume();
    	}
	}
	
	/**
	 * Logs the runtime's max, total and free heap; onDestroy calls it before and after cleanup so
	 * the two can be compared.
	 */
	private void getMemInfo()
	{
		Runtime rt = Runtime.getRuntime();
		Log.d("DBG", "mem max=" + rt.maxMemory() + " total=" + rt.totalMemory() + " free=" + rt.freeMemory());
	}
		
	@Override
	protected void onDestroy() {
	       
	        super.onDestroy();	        
	        getMemInfo();
	        int i;
	        
	        if (_gallery!=null){	        	
	        	// Gallery is an AdapterView, which does not support removeAllViews, so its
	        	// children are unbound one by one and then dropped with removeAllViewsInLayout.
	        	int childCount = _gallery.getChildCount();
		        for(i = 0; i < childCount; i++)
		        {
		            unbindDrawables(_gallery.getChildAt(i));
		        }
	        	_gallery.removeAllViewsInLayout();
	        }
	        
	        int sizegal;
	        if (_imageBitmap!=null) {
	  			_imageBitmap.recycle();
	  		}
	      
	        _imageBitmap = null;
	        // Cleared after recycling so the view no longer refers to the freed bitmap.
	        _bgImage.setImageBitmap(null);
	        sizegal = _bitmapGalList.size();
	        Bitmap bitmap = null;
	        for (i=0; i<sizegal; i++)
	        {
	        	bitmap = _bitmapGalList.get(i);
	        	if (bitmap != null) {	        		
	        		// An exception while recycling one slot is ignored so cleanup goes on with the
	        		// next.
	        		try{
	        			if(!bitmap.isRecycled()){
	        				bitmap.recycle();
	        				}
	        			}
	        			catch(Exception e)
	        			{
	        		}
	        	}           	
	        }
	      
	        _bitmapGalList.clear();
	        
	        _bitmapGalList = null;
	        
	        unbindDrawables(findViewById(R.id.RootView));
	        unbindDrawables(findViewById(R.id.RootViewGalMenu));        
	      
	        _imageAdapter = null;        
	        _bgImage = null;
	        _pictureList = null;
	      
	        _thread = null;
	        _gallery = null;
	        
	        layoutInflater = null;
	        _intentData = null;
	        
	        unbindDrawables(_menuHolder);
		    _menuHolder = null;

		    unbindDrawables(_shareMenu);	        
		    _shareMenu = null;

		    unbindDrawables(_delMenu);
		    _delMenu = null;
		    
		    if (_adsTask!=null){
				_adsTask.onDestroy();
			}
		    _adsTask = null;
		    // System.gc only requests a collection; the following log shows the heap after
		    // cleanup.
		    System.gc();
		    
		    getMemInfo();
	 }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected Dialog onCreateDialog(int id){
    	
		Dialog dialog;
    	switch (id){
         // Delete drops the old dialog before showing it, so the message names the current file.
         case DIALOG_DELETE_PIC:    	 
              // Reads the current entry, so callers must only show this dialog while the list is
              // non-empty.
              String msg = "Are you sure want to delete "+_pictureList.get(_currPicIdx)+" ?";
        	  AlertDialog alertDialog;
        	  alertDialog = new AlertDialog.Builder(GalleryLibActivity.this)
        	                                .setIcon(R.drawable.alert_dialog_icon)
        	                                .setTitle("Confirm delete")
        	                                .setMessage(msg)
        	                                .setPositiveButton("Confirm",new DialogInterface.OnClickListener()
        	                                                             {public void onClick(DialogInterface dialog, int whichButton)
        	                                                              {
        	                                                                    // Deletes the file, then drops the same index from
        	                                                                    // both _pictureList and _bitmapGalList; a file that
        	                                                                    // cannot be deleted stays listed. The two
        	                                                                    // lists must stay the same length and aligned by
        	                                                                    // index.
        	                                                                    if (_pictureList.size()!=0){
        	                                                                        File file = new File(_pictureList.get(_currPicIdx));
                    	                                                            if (file.exists() && !file.delete()){
                    	                                                            	dialog.dismiss();
                    	                                                            	Toast.makeText(GalleryLibActivity.this, "Could not delete "+file, Toast.LENGTH_SHORT).show();
                    	                                                            	return;
                    	                                                            }
                    	                                                        
                    	                                                      
                    	                                                            dialog.dismiss();
                                                                                    _pictureList.remove(_currPicIdx);
                                                        		                  	_bitmapGalList.remove(_currPicIdx); 
                                                        		                  	// getCount reads _pictureList directly, so notifying
                                                        		                  	// the adapter makes the strip drop the removed
                                                        		                  	// thumbnail.
                                                        		                  	_imageAdapter.notifyDataSetChanged();
                                                        		                  	_gallery.invalidate(); 
                                                        		                  	
                                                        		                  	if (_pictureList.size()>0){
                                                        		                  		// After deleting the last entry the index points
                                                        		                  		// past the end and moves back one, e.g. 3 pictures,
                                                        		                  		// delete index 2, size becomes 2, index becomes 1.
                                                        		                  		// Otherwise the same index now names the following
                                                        		                  		// picture.
                                                        		                  		if (_currPicIdx>=_pictureList.size()){
                                                                                    		_currPicIdx = (_pictureList.size()-1);
                                                                                    		
                                                                                    		
                                                                                    	}
                                                        		                  		setPictureImage(_currPicIdx);
                                                        		                  	}
                                                        		                  	else{
                                                        		                  		// With no pictures left the activity closes.
                                                        		                  		GalleryLibActivity.this.finish();
                                                        		                  	}
                                                        		                  	
                                                                                                                                      
                                                                           }                                                                    
        	                                                              }
        	                                                             }
        	                                       )
        	                                .setNegativeButton("Cancel",new DialogInterface.OnClickListener()
        	                                                            {public void onClick(DialogInterface dialog, int whichButton)
                                                                           {
        	                                                                      dialog.dismiss();
        	                                                                }        	                                                 
        	                                                            }
        	                                      )
        	                                .create();                              
        	   dialog  = alertDialog;
         break;
         default:
        	 dialog = null;
        	break;
    }
    return dialog;
}
  
		    /**
		     * Walks the view tree depth-first, detaching each background drawable from its view
		     * and emptying each group. view must not be null, since it is dereferenced at once.
		     */
		    private void unbindDrawables(View view)
		    {
		        if (view.getBackground() != null)
		        {
		            view.getBackground().setCallback(null);
		        }
		        if (view instanceof ViewGroup)
		        {
		            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		            {	            	
		                unbindDrawables(((ViewGroup) view).getChildAt(i));
		            }
		            // AdapterView subclasses throw UnsupportedOperationException from
		            // removeAllViews; the catch lets the walk finish for such groups.
		            try{
		            	((ViewGroup) view).removeAllViews();
		            }
		            catch (UnsupportedOperationException e){
		            }
		        }
		    }

	
	void loadPictureList()
	{               
		File saveDir;
		
		// Cleared first so a reload does not keep earlier paths.
		_pictureList.clear();
		
		if (_intentData!=null)
		{
			File argFName = new File(_intentData.getPath());
			// A URI naming a directory is scanned as it is; one naming a file has its parent
			// scanned, which is why getFileIndex can match by name.
			saveDir = argFName;
			
			if (argFName.isFile())
			{
				saveDir  = new File(argFName.getParent());
			}			
		}
		else 
		{         
	        saveDir = new File(Environment.getExternalStorageDirectory(), "/");
		}           
		
	 	// A missing directory is created so it can be listed.
	 	if (!saveDir.exists())
	 	{
	 		saveDir.mkdirs();
	 	}
	 	
	 	File[] files = saveDir.listFiles(new FilenameFilter()
	 	{
	 		public boolean accept(File dir, String filename)  
	 		{
	 		            // Accepts names longer than 4 characters ending, case-insensitively, in
	 		            // .jpg, .jpeg, .png, .gif or .bmp. regionMatches returns false rather than
	 		            // throwing when the suffix is longer than the name.
	 		            return ((filename.length()> 4) &&
	 		            		(
	 		            		(
	 		            	    (filename.regionMatches(true, filename.length()-".jpg".length(),".jpg",0,".jpg".length()))||
	 		            	    ( filename.regionMatches(true, filename.length()-".jpeg".length(),".jpeg",0,".jpeg".length()))||
	 		            	    ( filename.regionMatches(true, filename.length()-".png".length(),".png",0,".png".length()))||
	 		            	    (( filename.regionMatches(true, filename.length()-".gif".length(),".gif",0,".gif".length())))||
	 		            	    ( filename.regionMatches(true, filename.length()-".bmp".length(),".bmp",0,".bmp".length())))));	 		            		
	 	}
	 	});
	
	
		// listFiles returns null when saveDir is not a readable directory, leaving the list empty.
		// Entries keep the order listFiles gives, which is not sorted.
		if (files != null)
		{
				for (int i=0;i<files.length;i++){
				 			_pictureList.add(files[i].getPath());
				}
		}
	
	        	
		Toast.makeText(this, "Loaded pictures from "+saveDir, Toast.LENGTH_SHORT).show();
	 }
	
	void setPictureImage(int position)
	{
		BitmapFactory.Options decodeOp = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading pixels.
		decodeOp.inJustDecodeBounds = true;
		//GetFileSize	
		BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
		
		int width_tmp = decodeOp.outWidth;
		int height_tmp = decodeOp.outHeight;

		int scale = 1;
        // Halves both sides until the pixel count is at most 409920, doubling the sample size each
        // time. E.g. 2592x1944 gives 1296x972, then 648x486 = 314928, so scale is 4.
        while(width_tmp*height_tmp>409920){
        	width_tmp /= 2;
        	height_tmp /= 2;
        	scale *=2;
        } 
		
        decodeOp.inJustDecodeBounds = false;
        decodeOp.inSampleSize=scale;
        decodeOp.inPurgeable = true;
        
        // The previous large bitmap is recycled before the next decode so only one full picture is
        // held at a time.
        if (_imageBitmap!=null)
        {
  			_imageBitmap.recycle();
  		}
		
		_imageBitmap = BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);		
		_bgImage.setImageBitmap(_imageBitmap);
	}
	

    /**
     * Thumbnails are decoded afresh on each getView call from the path at that position.
     */
    public class ImageAdapter extends BaseAdapter
    {
        int mGalleryItemBackground;
        private Context mContext = null;  
        int lastPos = -1;
 
       @Override
		protected void finalize() throws Throwable
		{
			super.finalize();
			mContext = null;
	        mGalleryItemBackground = 0;
		}
        
        
        
		public ImageAdapter(Context c)
        {
            // The styled attribute array must be recycled once the background resource id has been
            // read.
            TypedArray attr = obtainStyledAttributes(R.styleable.HelloGallery);
            mGalleryItemBackground = attr.getResourceId(R.styleable.HelloGallery_android_galleryItemBackground, 0);
			attr.recycle();   
            
        }
        
        public int getCount()
        {
            return _pictureList.size();
        }
        
        public Object getItem(int position)
        {
            // The position itself serves as both item and id.
            return position;
        }

        public long getItemId(int position)
        {
			return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView i;
            // A recycled cell is reused as it is; only new cells get the fixed 120x120 size and
            // the styled background.
            if (convertView == null)
            {
            	// It's not recycled, initialize some attributes
                i = new ImageView(getApplicationContext());
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                i.setLayoutParams(new Gallery.LayoutParams(120, 120));
                i.setBackgroundResource(mGalleryItemBackground);
            }
            else
            {
            	 i = (ImageView) convertView;
            }
            BitmapFactory.Options decodeOp = new BitmapFactory.Options();
            decodeOp.inJustDecodeBounds = true;
            // GetFileSize	
            Bitmap picSlot = null;
            
            BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
     		int width_tmp = decodeOp.outWidth;
     		int height_tmp = decodeOp.outHeight;

     		int scale = 1;
            // Same halving as setPictureImage with a 50000-pixel limit. E.g. 640x480 gives 320x240
            // = 76800, then 160x120 = 19200, so scale is 4.
            while(width_tmp*height_tmp>50000){
            	width_tmp /= 2;
            	height_tmp /= 2;
            	scale *=2;
            } 
     		
            decodeOp.inJustDecodeBounds = false;
            decodeOp.inSampleSize=scale;
            decodeOp.inPurgeable = true;
            decodeOp.inInputShareable = true;
           
            try 
            { 
         	   picSlot = BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
            }
            catch (java.lang.OutOfMemoryError e) 
            {}
            catch (Exception e) 
            { 
         	   return null;
            } 
            
            i.setImageBitmap(picSlot);
            return i;
        }
   }
   
	 /**
	  * Loops in 10 ms sleeps while _isRunning holds, sending one empty message to _threadHandler
	  * every 100 iterations, so roughly once a second.
	  */
	 public void run() {
			int count = 0;
			while (_isRunning)
			{
				count++;
				try
				{				
					if (count%100==0){
						// Reset to 1, not 0, so the value stays small. The first message comes
						// after 100 iterations and each later one after 99.
						count = 1;
						_threadHandler.sendEmptyMessage(0);
						
					}
					Thread.sleep(10);
					
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				} 
		}
	}
	
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may change
	 * views.
	 */
	private Handler _threadHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	      // The count stops at 0 and stays there, so later messages keep the views hidden until an
	      // interaction resets _timeout.
	      if (_timeout>0) _timeout--;
	      if (_timeout==0)
	      {
	    	  _gallery.setVisibility(View.GONE);
    		
	    	  _menuHolder.setVisibility(View.GONE);
	    	  
	      }
	    }
	};
}
