/*
 * Shows the mesh menu screen in a cut-down form. Most rows are hidden, leaving only switching
 * location and logging out, plus the menu button that slides the list in and out. Both remaining
 * rows start their next screen with the "skip" extra and then finish this one, so Back does not
 * return here.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMOffline extends Activity
{
	TableRow logout, tblRowSwitchLocation;
	ScrollView settings;
	Button btnMenu;
	Animation animationSlideInLeft, animationSlideOut;
	/**
	 * Tracks whether the slide-out menu is showing; it starts false, so the first press of the
	 * menu button slides the list in.
	 */
	boolean menuVisible;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title bar has to be dropped before setContentView, because requesting a window
		// feature after the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.mesh_offline);
		
		// Tablets are locked to landscape; phones keep their default orientation.
		if(HMUtils.isTabletDevice(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// These twelve rows of the shared menu layout are hidden, so only the switch-location and
		// logout rows stay usable on this screen.
		findViewById(R.id.tblRowAway).setVisibility(View.GONE);
		findViewById(R.id.tblRowLock).setVisibility(View.GONE);
		findViewById(R.id.tblRowSettings).setVisibility(View.GONE);
		findViewById(R.id.tblRowShare).setVisibility(View.GONE);
		findViewById(R.id.tblRowGeo).setVisibility(View.GONE);
		findViewById(R.id.tblRowTime).setVisibility(View.GONE);
		findViewById(R.id.tblRowTempHold).setVisibility(View.GONE);
		findViewById(R.id.tbLRowManageZones).setVisibility(View.GONE);
		findViewById(R.id.tblRowProfiles).setVisibility(View.GONE);
		findViewById(R.id.tblRowGroups).setVisibility(View.GONE);
		findViewById(R.id.tblRowHolidays).setVisibility(View.GONE);
		findViewById(R.id.tblRowSummer).setVisibility(View.GONE);
		tblRowSwitchLocation = (TableRow)findViewById(R.id.tblRowSwitchLocations);
		
		tblRowSwitchLocation.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Intent inte = new Intent(HMOffline.this,HMLocations.class);
				// The "skip" extra goes with both exits from this screen, switching location here
				// and logging out below.
				inte.putExtra("skip", true);
				startActivity(inte);
				finish();
			}});	
		
		animationSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.lefttoright);
		animationSlideOut = AnimationUtils.loadAnimation(this, R.anim.righttoleft);
		btnMenu = (Button)findViewById(R.id.btnMenu);
		btnMenu.setVisibility(View.VISIBLE);
		settings = (ScrollView)findViewById(R.id.menuList);
		btnMenu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
					if(!menuVisible)
					{
						settings.startAnimation(animationSlideInLeft);
						settings.setVisibility(View.VISIBLE);
						menuVisible = true;
					
					}
					else
					{
						//hide settings
						settings.startAnimation(animationSlideOut);
						settings.setVisibility(View.GONE);
						menuVisible = false;
					}
			}
		});
		logout = (TableRow)findViewById(R.id.tblRowLogout);
		logout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent inte = new Intent(HMOffline.this,HMLogin.class);
				inte.putExtra("skip", true);
				startActivity(inte);
				// Clears the thermostat list shared through HMUtils, which HMPairingNewZone fills
				// after a successful status check, so no mesh data from this session survives the
				// logout.
				HMUtils.meshStats = null;
				finish();
			}
		});
	}
}
