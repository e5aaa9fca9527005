/*
 * Describes a purchasable bundle: ids, price and flags, plus a map from item type to count.
 * propPackageDecodeJson walks the "package" array and, for each entry, parses the "detail" string
 * as a second JSON object after removing backslashes, copying each key and its int value into the
 * map. Unlike the activity decoders, it checks no "errno".
 */
package com.obnetro.woqu.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropPackage
{
	private int pack_id;
	private int plat;
	private int price;
	private int needmobile;
	private int status;

	/**
	 * The constructor replaces this initial map with the caller's, and getMapPac returns that same
	 * object, so changes made through it change the package.
	 */
	private HashMap<String, Integer> mapPackage = new HashMap<String, Integer>();

	public PropPackage(int pack_id, int plat, int price, int needmobile, int status,
			HashMap<String, Integer> mapPac)
	{
		super();
		this.pack_id = pack_id;
		this.plat = plat;
		this.price = price;
		this.needmobile = needmobile;
		this.status = status;
		this.mapPackage = mapPac;
	}

	/**
	 * A missing "package" key throws inside the try, which yields an empty list. A failing entry
	 * stops the loop, keeping only the entries before it.
	 */
	public static ArrayList<PropPackage> propPackageDecodeJson(JSONObject json)
	{
		ArrayList<PropPackage> packageList = new ArrayList<PropPackage>();

		try
		{
			// A non-array "package" throws ClassCastException, which is not caught here.
			JSONArray array = (JSONArray) json.get("package");

			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object = array.getJSONObject(i);
				Log.d("单个包", object.toString());
				int pack_id = object.getInt("pack_id");
				Log.d("有数据没？", pack_id + "");
				int plat = object.getInt("plat");
				int price = object.getInt("price");
				int needmobile = object.getInt("needmobile");
				int status = object.getInt("status");
				HashMap<String, Integer> mapPackage = new HashMap<String, Integer>();

				String detailStr = object.getString("detail");
				// Every backslash is removed before parsing, e.g. the text {\"a\":5} becomes
				// {"a":5}; backslashes inside values are removed too.
				String detail = detailStr.replace("\\", "");
				Log.e("detail", detail);
				JSONObject jsDetail = new JSONObject(detail);
				// Each detail value must convert with getInt, or the JSONException ends the whole
				// decode, not just this entry.
				Iterator iter = jsDetail.keys();
				while (iter.hasNext())
				{
					String propType = iter.next().toString();
					int propNum = jsDetail.getInt(propType);
					// JSONObject keys are unique, so no count is overwritten within one detail.
					mapPackage.put(propType, propNum);
				}
				PropPackage propOne = new PropPackage(pack_id, plat, price, needmobile, status, mapPackage);
				Log.d("有数据没？", propOne.toString());
				packageList.add(propOne);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return packageList;
	}

	public int getPack_id()
	{
		return pack_id;
	}

	public void setPack_id(int pack_id)
	{
		this.pack_id = pack_id;
	}

	public int getPlat()
	{
		return plat;
	}

	public void setPlat(int plat)
	{
		this.plat = plat;
	}

	public int getPrice()
	{
		return price;
	}

	public void setPrice(int price)
	{
		this.price = price;
	}

	public int getNeedmobile()
	{
		return needmobile;
	}

	public void setNeedmobile(int needmobile)
	{
		this.needmobile = needmobile;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public HashMap<String, Integer> getMapPac()
	{
		return mapPackage;
	}

	public void setMapPac(HashMap<String, Integer> mapPac)
	{
		this.mapPackage = mapPac;
	}

	@Override
	public String toString()
	{
		return "PropPackage [pack_id=" + pack_id + ", plat=" + plat + ", price=" + price
				+ ", needmobile=" + needmobile + ", status=" + status + ", mapPac="
				+ mapPackage.toString() + "]";
	}

}
