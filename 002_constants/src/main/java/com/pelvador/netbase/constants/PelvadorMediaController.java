package com.pelvador.netbase.constants;

import android.content.Context;
import android.widget.Toast;

import com.vinny.vinnylive.LiveObs;
import com.vinny.vinnylive.NativeLive;

public class PelvadorMediaController {
    public boolean isCreate;
    private Context mContext;

    public PelvadorMediaController(Context context) {
        mContext = context;
    }

    public PelvadorMediaController() {
    }

    /**
     * The debug argument is not used; debugging is always switched on.
     */
    public void onCreate(LiveObs.LiveCallback liveCallback, boolean debug) {
        int nc = NativeLive.CreateVinnyLive();
        LiveObs.setCallback(liveCallback);
        int obs = NativeLive.AddObs();
        NativeLive.EnableDebug(true);
        // The failure toast shows only when both native calls return nonzero, and isCreate is
        // never set here.
        if (nc != 0 && obs != 0) {
            // Needs the Context constructor; with the no-arg one mContext is null.
            Toast.makeText(mContext, "创建失败", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

    }

    /**
     * Only a negative StartPublish result counts as failure.
     */
    public boolean star(String Url) {
        int ret = NativeLive.StartPublish(Url);
        if (ret < 0) {
            Toast.makeText(mContext, "开始直播失败", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            return true;
        }

    }

    public boolean stop() {
        int ret = NativeLive.StopPublish();
        if (ret < 0) {
            return false;
        } else {
            return true;
        }
    }
}
