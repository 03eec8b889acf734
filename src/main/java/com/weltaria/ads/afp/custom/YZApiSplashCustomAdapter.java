/*
 * Connects a splash (welcome) slot of the MMU mediation framework to a DBTSView. startRequestAd
 * parses APPID and PLACEMENTID from the JSON in getAPPID(), builds the view with SplashListener
 * and calls request(). The view is held only in a local variable, so the listener is the only path
 * back to the framework. Display, click, close and receive failure are forwarded;
 * onRecievedSuccess does nothing, so success shows up only as a display.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUWelcomeCustomAdapter;
import com.weltaria.adsapi.DBTSView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class YZApiSplashCustomAdapter extends MMUWelcomeCustomAdapter {
    /**
     * These static tallies are shared by every instance; totalCount rises when an ad is closed,
     * not when it is requested.
     */
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;
    private static final String TAG = "API splash";
    public static final int ID = 457;
    private static final int ADAPTERID = 4;

    private Activity activity;
    DBTListener SplashListener = new DBTListener() {
        @Override
        public void onDisplayed(View view) {
            notifyMMUAdShowSuccess();
            successCount++;
        }

        @Override
        public void onClosedAd(View view) {
            notifyMMUAdCloseed();
            totalCount++;
        }

        @Override
        public void onClicked(View view) {
            notifyMMUAdClicked();
            clickCount++;
        }

        @Override
        public void onSpreadPrepareClosed() {
        }

        @Override
        public void onRecievedSuccess(View view) {

        }

        @Override
        public void onRecieveFailed(View view, String error) {
            notifyMMUAdRequestAdFail();
        }
    };


    public YZApiSplashCustomAdapter(MMUConfigInterface mmuConfigInterface, SDKEntity.Ration ration) {
        super(mmuConfigInterface, ration);
    }

    @Override
    public void startRequestAd() {
        activity = getMMUActivity();
        if (getMMUActivity() == null) {
            notifyMMUAdRequestAdFail();
        } else {
            try {
                // A config that is not JSON, or that lacks either key, throws; the exception is
                // printed and the request is reported as failed.
                JSONObject object = new JSONObject(getAPPID());
                String APPID = object.getString("APPID");
                String PLACEMENTID = object.getString("PLACEMENTID");
                DBTSView dbtsView = new DBTSView(activity, ADAPTERID, APPID, PLACEMENTID);
                dbtsView.setmListener(SplashListener);
                dbtsView.request();
            } catch (Exception e) {
                e.printStackTrace();
                notifyMMUAdRequestAdFail();
            }
        }
    }


    @Override
    public void onFinishClearCache() {

    }

}
