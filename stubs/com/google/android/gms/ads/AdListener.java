// Stand-in for the Google Mobile Ads listener (host service). The app names the type only
// (WeatherApp.createAd takes one and ignores it).
package com.google.android.gms.ads;

public abstract class AdListener {
}
