/*
 * Wraps a crash's Throwable in one object for passing along.
 */
package com.ralnenex.framework.crashreporting;

public class CrashReportData
{
	public Throwable exception;

	public CrashReportData(Throwable e)
	{
		this.exception = e;
	}
}
