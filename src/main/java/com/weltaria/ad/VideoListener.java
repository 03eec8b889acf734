/*
 * Callbacks through which each video ad adapter reports init, load, play, click, close and reward
 * events, each tagged with its VideoPlatType so the receiver knows which platform fired.
 */
package com.weltaria.ad;

/**
 * 视频广告适配器回调给VideoManager的事件
 */
public interface VideoListener {

	void onInitComplete(VideoPlatType platId, Object result);

	void onInitError(VideoPlatType platId, Object result);

	void onLoadSuccess(VideoPlatType platId);

	void onLoadFail(VideoPlatType platId, String result);

	void onPlaySuccess(VideoPlatType platId);

	void onPlayFail(VideoPlatType platId, String result);

	void onPlayStop(VideoPlatType platId);

	void onPlaySkip(VideoPlatType platId);

	void onPlayClose(VideoPlatType platId);

	void onReward(VideoPlatType platId);

	void onPlayClick(VideoPlatType platId);
}
