package com.obnetro.woqu.util;

import com.baidu.location.LocationClientOption;

/**
 * Holds the last location fix. Province, city and district are empty until a network fix
 * with an address has arrived.
 */
public class BaiduLocationUtil {
	private static BaiduLocationUtil instence;

	private String time;
	private int loctype;
	private double latitude;
	private double longtitude;
	private String province = "";
	private String city = "";
	private String district = "";

	private BaiduLocationUtil() {
	}

	public static synchronized BaiduLocationUtil getInstence() {
		if (instence == null) {
			instence = new BaiduLocationUtil();
		}
		return instence;
	}

	/**
	 * The option for the location client: the fix must come with its address.
	 */
	public LocationClientOption getDefaultOption() {
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		return option;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLoctype(int loctype) {
		this.loctype = loctype;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
