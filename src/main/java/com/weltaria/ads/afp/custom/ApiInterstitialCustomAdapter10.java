/*
 * Connects one interstitial slot of the host mediation framework to a DBTIView. startRequestAd
 * reads the slot's JSON config, builds the view and starts loading it. The listener turns each
 * load, failure, display, click and close into the matching host notification. The host must call
 * startRequestAd before startShowAd, because only startRequestAd creates the view that show()
 * uses. The counters are static and shared by every instance of this class.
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

public class ApiInterstitialCustomAdapter10 extends MMUInterstitialCustomAdapter {
	public static final int ID = 466;
	private static final int ADAPTERID = 12;
	private static final String TAG = "API Instertitial";
	static  int totalCount = 0, successCount = 0, clickCount = 0;
	private Activity activity;
	private DBTIView instertitial;
	public ApiInterstitialCustomAdapter10(
			MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}
	
	DBTListener instertitialListener = new DBTListener() {
		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onRecievedSuccess(View view) {
		    ApiInterstitialCustomAdapter10.this.notifyMMUAdRequestAdSuccess();
	    	// Together with the increment in startRequestAd, this makes totalCount grow twice for
	    	// a request that loads.
	    	totalCount++;
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			ApiInterstitialCustomAdapter10.this.notifyMMUAdRequestAdFail();
			
		}

		@Override
		public void onDisplayed(View view) {
            ApiInterstitialCustomAdapter10.this.notifyMMUAdShowSuccess();
            successCount++;					
		}

		@Override
		public void onClicked(View view) {
			ApiInterstitialCustomAdapter10.this.notifyMMUAdClicked();
			clickCount++;
			
		}

		@Override
		public void onClosedAd(View view) {	            
		    ApiInterstitialCustomAdapter10.this.notifyMMUAdCloseed();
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
	    // The config needs a JSON object with APPID and PLACEMENTID strings; a parse error or
	    // missing key lands in the catch and is reported as a failed request.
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
		    // A missing or finishing activity, or no earlier request, is reported through the
		    // request-failure notification rather than a show failure.
		    if ((activity == null) || (activity.isFinishing()) || (this.instertitial == null)) {
		            this.notifyMMUAdRequestAdFail();
		            return;
		    }
		    
			if(instertitial != null)
				instertitial.show();
	}
}
