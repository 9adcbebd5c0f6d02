/*
 * Stand-in for the ad SDK's banner view, which no registry reachable here serves. It is not the
 * SDK: it shows a plain grey "Ad" placeholder and, once loadAd is called, reports the banner
 * loaded, so that MainActivity's banner code runs. It has only the members MainActivity calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports the placeholder loaded on the UI thread, as a loaded banner would be. */
    public void loadAd(AdRequest request) {
        // The request is ignored and no failure is ever reported, unlike the SDK, which fetches a
        // banner.
        post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    /** The placeholder stops reporting to its listener. */
    public void destroy() {
        listener = null;
    }

    /** The placeholder has nothing to pause. */
    public void pause() {
    }

    /** The placeholder has nothing to resume. */
    public void resume() {
    }
}
