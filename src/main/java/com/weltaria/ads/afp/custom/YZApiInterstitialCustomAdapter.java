/*
 * Connects an interstitial slot of the MMU mediation framework to a DBTIView and keeps loading
 * separate from showing. startRequestAd parses APPID and PLACEMENTID from the JSON in getAPPID(),
 * stores the view in instertitial, attaches instertitialListener and calls request(). The listener
 * reports load success or failure, display, click and close back to the framework. startShowAd
 * must follow a request, because it needs that stored view and reports failure without it. The
 * static counters are shared by every instance.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;
import com.weltaria.adsapi.DBTIView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class YZApiInterstitialCustomAdapter extends MMUInterstitialCustomAdapter {
    /**
     * These static tallies are shared by every instance and are raised in startRequestAd and in
     * the listener callbacks.
     */
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;
    private static final String TAG = "API Instertitial";
    public static final int ID = 457;
    private static final int ADAPTERID = 4;
    private DBTIView instertitial;


    private Activity activity;

    public YZApiInterstitialCustomAdapter(MMUConfigInterface mmuConfigInterface, SDKEntity.Ration ration) {
        super(mmuConfigInterface, ration);
    }

    DBTListener instertitialListener = new DBTListener() {


        @Override
        public void onDisplayed(View view) {
            notifyMMUAdShowSuccess();
            successCount++;
        }

        @Override
        public void onClosedAd(View view) {
            notifyMMUAdCloseed();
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
            notifyMMUAdRequestAdSuccess();
            totalCount++;
        }

        @Override
        public void onRecieveFailed(View view, String error) {
            notifyMMUAdRequestAdFail();
        }
    };

    @Override
    public void startRequestAd() {
        activity = getMMUActivity();
        if (activity == null) {
            notifyMMUAdRequestAdFail();
        } else {
            try {
                // A config that is not JSON, or that lacks either key, throws; the exception is
                // printed and the request is reported as failed.
                JSONObject object = new JSONObject(getAPPID());
                String APPID = object.getString("APPID");
                String PLACEMENTID = object.getString("PLACEMENTID");
                instertitial = new DBTIView(activity, ADAPTERID, APPID, PLACEMENTID);
                instertitial.setmListener(instertitialListener);
                instertitial.request();
                totalCount++;
            } catch (Exception e) {
                e.printStackTrace();
                notifyMMUAdRequestAdFail();
            }
        }
    }


    @Override
    public void sendAdapterCancel() {
    }

    @Override
    public void startShowAd() {
        Activity activity = getMMUActivity();
        // Showing needs a live activity and a view created by startRequestAd. A finishing activity
        // or a missing view is reported through the request-failure notice and nothing is shown.
        if (activity == null || activity.isFinishing() || instertitial == null) {
            notifyMMUAdRequestAdFail();
            return;
        } else {
            if (instertitial != null) {
                instertitial.show();
            }
        }
    }

    @Override
    public void onFinishClearCache() {

    }

}
