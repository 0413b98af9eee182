// Stand-in for the Easemob chat SDK's error codes (no registry serves the SDK).
package com.easemob;

public class EMError {

	public static final int USER_REMOVED = -1023;

	public static final int CONNECTION_CONFLICT = -1014;
}
