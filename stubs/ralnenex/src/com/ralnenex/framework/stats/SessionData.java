package com.ralnenex.framework.stats;

/**
 * Plain stand-in for the RalneNex service's SessionData: the type its session listener is given.
 * Nothing in the app makes one, so it holds nothing.
 */
public class SessionData {
}
