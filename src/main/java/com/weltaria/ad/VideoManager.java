/*
 * Runs one rewarded-video ad provider at a time. The provider is picked by class name from
 * platAdapter and driven only through reflection: initVideo loads the class, builds it with
 * (Context, VideoListener) and calls its initVideo, and showVideo later calls playVideo. The
 * provider reports back through the VideoListener callbacks, which post messages to a Handler. The
 * Handler then updates the game's video button, sets isReady, grants the reward or, after
 * ROTATEINTERVALTIME, moves to the next provider. All state is static and shared by every
 * instance, and initVideo must run first because it creates the handler the callbacks post to.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weltaria.common.UserApp;
import com.weltaria.game.UserGameHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VideoManager implements VideoListener,Handler.Callback {
	
	private static final String TAG = "Video";
	/**
	 * Rotation walks this array in order and wraps around; hasSDK counts the feature as available
	 * if any one entry can be loaded.
	 */
	private static final String[] platAdapter = new String[] { "com.weltaria.ad.DianLeVideoAdapter",
			"com.weltaria.ad.SMVideoAdapter"};
	
	private static Class<?> adapterClass = null;
    private static Object adapterobject = null;
    /**
     * Index into platAdapter of the provider in use; rotateVideoPlat advances it.
     */
    private static int rotateAdapterId = 0;
    /**
     * Counts rotations since the last reward; reaching platAdapter.length * ROTATEALLMAXCOUNT,
     * here 2 * 5 = 10, stops rotation.
     */
    private static int rotateCount = 0;
    private static Context ctx = null;
    private static final int ROTATEALLMAXCOUNT = 5;//轮转次数
    private static final int ROTATEINTERVALTIME = 20000;//轮转间隔时间
	private static final int MSG_UPDATE_BUTTOM_STATUS = 0;
	private static final int MSG_VIDEO_REWARD = 1;
	private static final int MSG_ROTATE = 2;
	private static boolean isReady = false;
	private static Handler handler;
	/**
	 * Set when rotation gives up; only initVideo clears it again.
	 */
	private static boolean isHiddenVideoButton = false;
	
	/**
	 * True only when rotation has not given up, the NO_VIDEO date gate allows it, the ShowVideoAd
	 * setting (false if absent) is on, and at least one adapter class can be loaded.
	 */
	public boolean isShowVideo() {
		boolean isShow = false;
		if (isHiddenVideoButton || isHiddenViedo()) {
			return false;
		} else {
			isShow = AdsContantReader.getAdsContantValueBool("ShowVideoAd",
					false);
			if (isShow && hasSDK()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasSDK() {
		// Returns true on the first class that loads, so later entries are checked only when
		// earlier ones are missing.
		for (int i = 0; i < platAdapter.length; i++) {
			String className = "";
			try {
				className = platAdapter[i];
				Class.forName(className);
				return true;
			} catch (Exception e) {
				UserApp.LogD(TAG, className + "不存在");
				continue;
			}
		}
		return false;
	}

	public boolean isVideoReady(Context ctx) {
		// The context is ignored; readiness comes only from status messages handled in
		// handleMessage.
		return isReady;
	}

	public void showVideo(Context ctx) {
		UserApp.LogD(TAG, "showVideo:" + platAdapter[rotateAdapterId]);
		// Does nothing until an adapter object has been built; reflection or playback exceptions
		// are printed, not thrown.
		if(adapterClass != null && adapterobject != null) {
	    	try {
	    		Method method = adapterClass.getMethod("playVideo");
				method.invoke(adapterobject);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}

	public void initVideo(Context ctx) {
		UserApp.LogD(TAG, "initVideo");
		VideoManager.ctx = ctx;
		isHiddenVideoButton = false;//初始化  需要显示按钮
		// Handler(this) binds to the calling thread's Looper, so initVideo must run on a thread
		// that has one, and all messages are handled there.
		handler = new Handler(this);
		String className = platAdapter[rotateAdapterId];
		UserApp.LogD(TAG, "initVideo:" + className);
		try {
			adapterClass = Class.forName(className);
			Constructor<?> cons = adapterClass.getConstructor(new Class[] {
					Context.class, VideoListener.class });
			adapterobject = cons.newInstance(ctx, this);
			Method method = adapterClass.getMethod("initVideo");
			method.invoke(adapterobject);
	    } catch (Exception e) {
			UserApp.LogD(TAG, className + "不存在");
			// Any failure, such as a missing class or constructor, schedules a rotation 20000 ms
			// later; arg1 = 1 is the button status applied just before rotating.
			Message msg = new Message();
			msg.what = MSG_ROTATE;
			msg.arg1 = 1;
			handler.sendMessageDelayed(msg, ROTATEINTERVALTIME);
		}
	}
	
	private void rotateVideoPlat(Context ctx) {
		rotateCount += 1;
		// With 2 adapters, calls 1 to 9 rotate, while the 10th sends status 0, hides the button
		// and schedules nothing more.
		if (rotateCount >= platAdapter.length * ROTATEALLMAXCOUNT) {
			UserApp.LogD(TAG, "已经达到了轮转失败的最大次数");
			Message msg = new Message();
			msg.what = MSG_UPDATE_BUTTOM_STATUS;
			msg.arg1 = 0;
			handler.sendMessage(msg);
			isHiddenVideoButton = true;
		} else {
			//轮转
			UserApp.LogD(TAG, "轮转次数:" +rotateCount);
			// Wraps to the first entry, e.g. id 1 becomes 0 with two adapters.
			if (rotateAdapterId == platAdapter.length -1) {
				rotateAdapterId = 0;
			} else {
				rotateAdapterId += 1;
			}
			String className = platAdapter[rotateAdapterId];
			UserApp.LogD(TAG, "rotate video Plat:" + className);
			try {
				adapterClass = Class.forName(className);
				Constructor<?> cons = adapterClass.getConstructor(new Class[] {
						Context.class, VideoListener.class });
				adapterobject = cons.newInstance(ctx, this);
				Method method = adapterClass.getMethod("initVideo");
				method.invoke(adapterobject);
			} catch (Exception e) {
				// A failed rotation schedules another, so the chain runs until a provider
				// initialises or the count limit is hit.
				Message msg = new Message();
				msg.what = MSG_ROTATE;
				msg.arg1 = 1;
				handler.sendMessageDelayed(msg, ROTATEINTERVALTIME);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_UPDATE_BUTTOM_STATUS) {
			UserApp.LogD(TAG, "更新按钮状态：" + msg.arg1);
			UserGameHelper.setVideoButtonStatus(msg.arg1);
			// Status 2 means a video loaded; 0 and 1 clear readiness.
			if (2 == msg.arg1) {
				isReady = true;
			} else {
				isReady = false;
			}
		} else if (msg.what == MSG_VIDEO_REWARD) {
			UserGameHelper.afterVideo();
		} else if (msg.what == MSG_ROTATE) {
			UserApp.LogD(TAG, "轮转广告并设置广告为灰色不可点击");
			UserGameHelper.setVideoButtonStatus(msg.arg1);
			rotateVideoPlat(ctx);
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	public void onResume() {
		
	}

	public void onPause() {
		
	}

	public void destoryAdsManager() {
		
	}
	
	//NO_VIDEO 版本：首次记录时间并隐藏，之后仅当日期比记录时靠后时才显示
	public static boolean isHiddenViedo() {
		// Any version type containing NO_VIDEO is gated; all others skip the date check.
		if(UserApp.getAppVerType().matches(".*NO_VIDEO.*")) {
			String lastStr = UserApp.getSharePrefParamValue(Cocos2dxActivity.getContext(),"lastUpdateVideoState","0");
			// A stored value that is not a number throws NumberFormatException out of this method.
			long last =  Long.parseLong(lastStr);
			long current = System.currentTimeMillis();
			// 0 means nothing recorded yet: store the current time and hide.
			if(last == 0){
				UserApp.setSharePrefParamValue(Cocos2dxActivity.getContext(),"lastUpdateVideoState",String.valueOf(current));
				return true;
			}
			Date date1 = new Date(current);//当前时间
			Date date2 = new Date(last);//上次记录时间
			// Calendar days in local time: recorded on a Monday, the video shows from Tuesday on, and
			// stays shown in every later week.
			if(localDay(date1) - localDay(date2) <= 0)
				return true;
		}
		return false;
	}

	/** Days since 1970-01-01 in the device's time zone. */
	private static long localDay(Date date) {
		// getTimezoneOffset is in minutes and negative east of UTC, so at UTC+8 it is -480 and
		// adds 28800000 ms; 20:00 UTC on 1970-01-01 (72000000) becomes 100800000, which is day 1.
		return (date.getTime() - date.getTimezoneOffset() * 60000L) / 86400000L;
	}

	@Override
	public void onInitComplete(VideoPlatType platId, Object result) {
		UserApp.LogD(TAG, platId + " listener init is success");
	}

	@Override
	public void onInitError(VideoPlatType platId, Object result) {
		UserApp.LogD(TAG, platId + " listener init is error, result = " + result.toString());
		// Rotation is retried only while the video would be shown; otherwise the failure is just
		// logged.
		if (isShowVideo()) {
			Message msg = new Message();
			msg.what = MSG_ROTATE;
			msg.arg1 = 1;
			handler.sendMessageDelayed(msg, ROTATEINTERVALTIME);
		}
	}

	@Override
	public void onLoadSuccess(VideoPlatType platId) {
		UserApp.LogD(TAG, platId + " listener video load success");
		// Status 2 enables the button and sets isReady through handleMessage.
		if (isShowVideo()) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_BUTTOM_STATUS;
			msg.arg1 = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onLoadFail(VideoPlatType platId, String result) {
		UserApp.LogD(TAG, platId + " listener video load fail");
		if (isShowVideo()) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_BUTTOM_STATUS;
			// Status 1 clears isReady but does not start a rotation.
			msg.arg1 = 1;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onPlaySuccess(VideoPlatType platId) {
	}

	@Override
	public void onPlayFail(VideoPlatType platId, String result) {
		UserApp.LogD(TAG, platId + " listener video play fail");
	}

	@Override
	public void onPlayStop(VideoPlatType platId) {
		UserApp.LogD(TAG, platId + " listener video play stop");
	}

	@Override
	public void onPlaySkip(VideoPlatType platId) {
		UserApp.LogD(TAG, platId + " listener video play skip");
	}

	@Override
	public void onPlayClose(VideoPlatType platId) {
		
	}

	@Override
	public void onReward(VideoPlatType platId) {
		UserApp.LogD(TAG, platId + " listener video onReward");
		Message msg = new Message();
		msg.what = MSG_VIDEO_REWARD;
		// The reward runs on the handler's thread through MSG_VIDEO_REWARD.
		handler.sendMessage(msg);
		rotateCount = 0;//奖励之后 轮询次数清零
	}

	@Override
	public void onPlayClick(VideoPlatType platId) {
	}
}
