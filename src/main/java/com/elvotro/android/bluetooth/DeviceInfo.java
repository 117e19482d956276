/*
 * Holds a device name and identifier; the void DeviceInfo method is an ordinary setter for both
 * fields.
 */
package com.elvotro.android.bluetooth;

public class DeviceInfo {

	public String name;
	public String identifier;
	
	public DeviceInfo(){
	}
	
	public DeviceInfo(String name, String identifier){
		this.name = name;
		this.identifier = identifier;
	}
	
	public void DeviceInfo(String name, String identifier){
		this.name = name;
		this.identifier = identifier;
	}
	
}
