// Stand-in for the location SDK: one location fix as the device stand-in LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	/** A fix found through the network, with its address. */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final String time;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final String addrStr;

	BDLocation(int locType, String time, double latitude, double longitude, String province,
			String city, String district, String addrStr) {
		this.locType = locType;
		this.time = time;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	/** The time of the fix, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** The full address line. */
	public String getAddrStr() {
		return addrStr;
	}
}
