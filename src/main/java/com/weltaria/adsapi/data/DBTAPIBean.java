/*
 * Holds one API response: status, error message, position type, change time and a single
 * DBTAPIResult. The constructor sets all of them once, and nothing here changes them.
 */
package com.weltaria.adsapi.data;

/**
 * 接口返回：状态、错误信息、广告位类型、轮换时间和一条广告数据
 */
public class DBTAPIBean {
	private String status;
	private String errMsg;
	private String positionType;
	private int changeTime;
	private DBTAPIResult data;

	public DBTAPIBean(String status, String errMsg, String positionType, int changeTime, DBTAPIResult data) {
		this.status = status;
		this.errMsg = errMsg;
		this.positionType = positionType;
		this.changeTime = changeTime;
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getPositionType() {
		return positionType;
	}

	public DBTAPIResult getData() {
		return data;
	}
}
