/*
 * Gives every entry a toJson that serializes the instance's runtime class fields through Gson.
 */
package com.brilelia.client.model;

import com.google.gson.Gson;

public class BaseEntry {

	public BaseEntry() {
	}
	
	/**
	 * 序列成JSON格式
	 *
	 * @return JSON格式字符串
	 */
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}



}
