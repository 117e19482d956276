/*
 * Callbacks reporting each discovered device, the end of discovery and a disconnection.
 */
package com.elvotro.android.bluetooth;

public interface DeviceSearchListener {
	
	public void discoverOneDevice(DeviceInfo deviceInfo);
	public void discoverComplete();
	public void disConnected();

}
