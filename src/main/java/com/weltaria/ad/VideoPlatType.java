/*
 * Names the video ad platforms, one constant for each rotated adapter.
 */
package com.weltaria.ad;

/**
 * 视频广告平台，与VideoManager轮转的适配器一一对应
 */
public enum VideoPlatType {
	DianLe, SM
}
