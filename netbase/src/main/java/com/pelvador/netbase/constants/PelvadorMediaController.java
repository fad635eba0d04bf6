/*
 * Thin wrapper over NativeLive calls for publishing and receiving a live stream. Each start, stop
 * and param method turns a negative native return into false and anything else into true. The two
 * setup methods show a failure toast through the stored Context when a setup call returns nonzero.
 */
package com.pelvador.netbase.constants;

import android.content.Context;
import android.widget.Toast;

import com.vinny.vinnylive.LiveObs;
import com.vinny.vinnylive.NativeLive;

public class PelvadorMediaController {

	private Context mContext;
	public boolean isCreate;

	public PelvadorMediaController() {
	}
	public PelvadorMediaController(Context context) {
		mContext = context;
	}

	/**
	 * Creates the native instance, registers liveCallback with LiveObs, then adds obs. The toast
	 * appears if either call returned nonzero, but nothing tells the caller, since the method
	 * returns void.
	 */
	public void newInstance(LiveObs.LiveCallback liveCallback, boolean debug){
		int vinnyLive = NativeLive.CreateVinnyLive();
		LiveObs.setCallback(liveCallback);
		int obs = NativeLive.AddObs();
		NativeLive.EnableDebug(debug);

		if(vinnyLive!=0 || obs!=0) {
			Toast.makeText(mContext, "创建失败", Toast.LENGTH_SHORT).show();
		}
	}
	public void onCreate(LiveObs.LiveCallback liveCallback, boolean debug) {
		int nc = NativeLive.CreateVinnyLive();
		LiveObs.setCallback(liveCallback);
		int obs = NativeLive.AddObs();
		NativeLive.EnableDebug(true);
		// The failure toast shows when either native call returns nonzero; isCreate is never set
		// here.
		if (nc != 0 || obs != 0) {
			Toast.makeText(mContext, "创建失败", Toast.LENGTH_SHORT)
					.show();
			return;
		}

	}
public boolean star(String Url){
	if(Url == null ){return false;
	}
	else {
		// A negative result shows a toast and returns false; zero or any positive result counts as
		// started.
		if(NativeLive.StartPublish(Url)<0){
			Toast.makeText(mContext, "开始直播失败", Toast.LENGTH_SHORT)
					.show();
			return false;}
		else return true;
	}


}
	public boolean stop(){

		if(NativeLive.StopPublish()<0){return false;}
		else return true;

	}
	public boolean setParam(String param){
		if(param == null){
			return false;
		}else {
			if(NativeLive.SetParam(param)<0){return false;}
			else return true;
		}
	}
	public boolean connectRecvStar(String url){
		if(url == null ){return false;
		}
		else {
			if(NativeLive.StartRecv(url)<0){return false;}
			else return true;
		}
	}
	public boolean connectRecvStop(){

		if(NativeLive.StopRecv()<0){return false;}
		else return true;

	}

}
