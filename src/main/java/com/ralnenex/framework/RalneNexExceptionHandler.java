package com.ralnenex.framework;

import java.lang.Thread.UncaughtExceptionHandler;

public class RalneNexExceptionHandler implements UncaughtExceptionHandler
{
	public UncaughtExceptionHandler defaultHandler;
	
	public RalneNexExceptionHandler(UncaughtExceptionHandler pDefaultHandler)
	{
		defaultHandler = pDefaultHandler;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Reports the crash to RalneNex first, then passes it on so the platform's normal crash
		// handling still runs.
		RalneNex.notify(ex);			
		defaultHandler.uncaughtException(thread, ex);		
	}

}
