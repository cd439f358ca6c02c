/*
 * Stand-in for Play services (not rebuilt here): only what ListFragment uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
