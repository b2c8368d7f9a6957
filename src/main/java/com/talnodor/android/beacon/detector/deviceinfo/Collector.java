/*
 * Base for collectors that receive GPU details; the hook ignores them by default.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

abstract class Collector {

    protected void onGpuInfo(GpuInfo gpuInfo) {

    }

}
