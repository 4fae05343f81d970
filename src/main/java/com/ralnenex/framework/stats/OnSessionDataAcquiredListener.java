/*
 * Callback through which a list of SessionData records is handed over.
 */
package com.ralnenex.framework.stats;

import java.util.List;

public interface OnSessionDataAcquiredListener
{
	public void OnSessionDataAcquired(final List<SessionData> listToSend);
}
