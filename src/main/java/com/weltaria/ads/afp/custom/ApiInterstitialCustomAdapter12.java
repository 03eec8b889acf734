/*
 * Connects one interstitial slot of the host mediation framework to a DBTIView. startRequestAd
 * reads the slot config, builds the view and starts loading it. Listener callbacks report each
 * load, failure, display, click and close to the host. The view exists only after startRequestAd,
 * so that call must come before startShowAd. The static counters are common to every instance of
 * this class.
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

public class ApiInterstitialCustomAdapter12 extends MMUInterstitialCustomAdapter {
	public static final int ID = 468;
	private static final int ADAPTERID = 14;
	private static final String TAG = "API Instertitial";
	static  int totalCount = 0, successCount = 0, clickCount = 0;
	private Activity activity;
	private DBTIView instertitial;
	public ApiInterstitialCustomAdapter12(
			MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}
	
	DBTListener instertitialListener = new DBTListener() {
		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onRecievedSuccess(View view) {
		    ApiInterstitialCustomAdapter12.this.notifyMMUAdRequestAdSuccess();
	    	// Combined with the increment in startRequestAd, this adds two to totalCount for each
	    	// request that loads.
	    	totalCount++;
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			ApiInterstitialCustomAdapter12.this.notifyMMUAdRequestAdFail();
			
		}

		@Override
		public void onDisplayed(View view) {
            ApiInterstitialCustomAdapter12.this.notifyMMUAdShowSuccess();
            successCount++;					
		}

		@Override
		public void onClicked(View view) {
			ApiInterstitialCustomAdapter12.this.notifyMMUAdClicked();
			clickCount++;
			
		}

		@Override
		public void onClosedAd(View view) {	            
		    ApiInterstitialCustomAdapter12.this.notifyMMUAdCloseed();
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
	    // The config must parse as a JSON object holding APPID and PLACEMENTID strings; any parse
	    // error or missing key is caught and reported as a request failure.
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
		    // A null or finishing activity, or a show with no prior request, is signalled through
		    // the request-failure notification instead of a show failure.
		    if ((activity == null) || (activity.isFinishing()) || (this.instertitial == null)) {
		            this.notifyMMUAdRequestAdFail();
		            return;
		    }
		    
			if(instertitial != null)
				instertitial.show();
	}
}
