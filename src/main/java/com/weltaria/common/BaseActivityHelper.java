/*
 * Records an analytics event by writing its id and value, joined by a colon, to the debug log
 * under tag Event.
 */
package com.weltaria.common;

/**
 * 统计事件；本项目没有统计服务，事件写入日志
 */
public class BaseActivityHelper {

	public static void onEvent(String eventId, String value) {
		UserApp.LogD("Event", eventId + ":" + value);
	}
}
