// Stand-in for the location SDK: the options of a LocationClient (only whether a fix comes with
// its address).
package com.baidu.location;

public class LocationClientOption {

	private boolean isNeedAddress;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return isNeedAddress;
	}
}
