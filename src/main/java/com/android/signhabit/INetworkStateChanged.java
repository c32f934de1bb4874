/*
 * Callback that reports whether the network has become available.
 */
package com.android.signhabit;

public interface INetworkStateChanged {
	public void networkStateChanged(boolean isAvailable);
}
