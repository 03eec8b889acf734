/*
 * Connects one interstitial slot of the host mediation framework to a DBTIView. startRequestAd
 * parses the JSON config, creates the view and begins loading it. The listener maps each load,
 * failure, display, click and close onto the matching host notification. startShowAd only works
 * after startRequestAd, since that call creates the view being shown. The counters are static, so
 * all instances of this class share them.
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

public class ApiInterstitialCustomAdapter11 extends MMUInterstitialCustomAdapter {
	public static final int ID = 467;
	private static final int ADAPTERID = 13;
	private static final String TAG = "API Instertitial";
	static  int totalCount = 0, successCount = 0, clickCount = 0;
	private Activity activity;
	private DBTIView instertitial;
	public ApiInterstitialCustomAdapter11(
			MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}
	
	DBTListener instertitialListener = new DBTListener() {
		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onRecievedSuccess(View view) {
		    ApiInterstitialCustomAdapter11.this.notifyMMUAdRequestAdSuccess();
	    	// Since startRequestAd also increments totalCount, a request that loads adds two to
	    	// it.
	    	totalCount++;
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			ApiInterstitialCustomAdapter11.this.notifyMMUAdRequestAdFail();
			
		}

		@Override
		public void onDisplayed(View view) {
            ApiInterstitialCustomAdapter11.this.notifyMMUAdShowSuccess();
            successCount++;					
		}

		@Override
		public void onClicked(View view) {
			ApiInterstitialCustomAdapter11.this.notifyMMUAdClicked();
			clickCount++;
			
		}

		@Override
		public void onClosedAd(View view) {	            
		    ApiInterstitialCustomAdapter11.this.notifyMMUAdCloseed();
		}
	};

	@Override
	public void onFinishClearCache() {
	}

	@Override
	public void sendAdapterCancel() {
	}

	@Override
	public void startRequestAd() {
		this.activity = this.getMMUActivity();
		if (this.activity == null) {
			this.notifyMMUAdRequestAdFail();
			return;
		}
		
    try
    {
	    // A JSON object with APPID and PLACEMENTID strings is expected; malformed text or an
	    // absent key throws, and the catch reports the request as failed.
	    JSONObject obj = new JSONObject(getAPPID());
		String APPID = obj.getString("APPID");
		String PLACEMENTID = obj.getString("PLACEMENTID");
		
		instertitial = new DBTIView(activity, ADAPTERID,APPID, PLACEMENTID);

		instertitial.setmListener(instertitialListener);
		instertitial.request();
    	totalCount++;
    }
    catch (Exception e){
    e.printStackTrace();
    this.notifyMMUAdRequestAdFail();
    }
	}

	@Override
	public void startShowAd() {
		 Activity activity = this.getMMUActivity();
		    // If there is no activity, the activity is finishing, or no request has been made yet,
		    // the host is told the request failed, not the show.
		    if ((activity == null) || (activity.isFinishing()) || (this.instertitial == null)) {
		            this.notifyMMUAdRequestAdFail();
		            return;
		    }
		    
			if(instertitial != null)
				instertitial.show();
	}
}
