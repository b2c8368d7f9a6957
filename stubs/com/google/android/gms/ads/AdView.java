// Stand-in for the Google Mobile Ads banner view (host service). The app names the type only
// (WeatherApp.createAd returns none), so no ad is ever loaded into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
