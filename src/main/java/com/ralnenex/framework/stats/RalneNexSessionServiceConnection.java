/*
 * Service connection that only logs, at verbose level under the RalneNex log tag, when the bound
 * service connects or disconnects; it keeps no reference to the binder it is given.
 */
package com.ralnenex.framework.stats;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ralnenex.framework.RalneNex;

public class RalneNexSessionServiceConnection implements ServiceConnection
{
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Log.v(RalneNex.LogTag, "Service Connected");
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Log.v(RalneNex.LogTag, "Service Disconnected");
	}
}
