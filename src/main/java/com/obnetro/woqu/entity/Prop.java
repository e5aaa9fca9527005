package com.obnetro.woqu.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One kind of prop the user holds: its type (1 eraser, 2 flower, 3 卖萌, 4 sandglass) and how
 * many of it.
 */
public class Prop {
	private int type;
	private int amount;

	public Prop(int type, int amount) {
		super();
		this.type = type;
		this.amount = amount;
	}

	/**
	 * Decodes the listprop reply {"errno":0,"data":[{"type":1,"amount":2},...]}. Returns null
	 * when errno is not 0 or the JSON lacks a key.
	 */
	public static ArrayList<Prop> PropsDecodeJson(JSONObject json) {
		ArrayList<Prop> propList = new ArrayList<Prop>();
		try {
			if (json.getInt("errno") != 0) {
				return null;
			}
			JSONArray array = json.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				propList.add(new Prop(object.getInt("type"), object.getInt("amount")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return propList;
	}

	public int getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}
}
