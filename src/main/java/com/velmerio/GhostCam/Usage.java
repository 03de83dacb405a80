/*
 * Shows the usage screen and passes each activity lifecycle event to an AdsTask built over the
 * adcontent and madad views, so the ad helper follows the screen from creation to destruction.
 */
package com.velmerio.GhostCam;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velmerio.GalleryLib.AdsTask;

public class Usage extends Activity
{
	/**
	 * Null before onCreate and after onDestroy, so every callback checks it first.
	 */
	AdsTask _adTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage);

		// Must follow setContentView, or both lookups find no views.
		_adTask = new AdsTask(this, findViewById(R.id.adcontent), findViewById(R.id.madad), null, null);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (_adTask != null)
			_adTask.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (_adTask != null)
			_adTask.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (_adTask != null)
			_adTask.onDestroy();
		// Cleared after the destroy call so any later callback skips the helper.
		_adTask = null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (_adTask != null)
			_adTask.onConfigurationChanged();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if (_adTask != null)
			_adTask.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (_adTask != null)
			_adTask.onStop();
	}
	
}
