/*
 * Callback through which one FeedbackData result is handed to a listener.
 */
package com.ralnenex.framework.feedback;

public interface OnFeedbackDataAcquiredListener
{
	public void OnFeedbackDataAcquired(final FeedbackData feedbackData);
}
