package com.ralnenex.framework.feedback;

/**
 * Plain stand-in for the RalneNex service's FeedbackData: the type its feedback listener is given.
 * Nothing in the app makes one, so it holds nothing.
 */
public class FeedbackData {
}
