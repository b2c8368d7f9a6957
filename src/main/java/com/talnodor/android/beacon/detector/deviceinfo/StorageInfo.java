/*
 * Reports the total size in megabytes of the system and external storage volumes, plus whether
 * external storage is emulated on API 11 and up.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageInfo {

    public static JSONObject collect() throws JSONException {

        final JSONObject storage = new JSONObject();

        storage.put("maxInternalStorageMB", sizeMb(Environment.getRootDirectory()));
        storage.put("maxExternalStorageMB", sizeMb(Environment.getExternalStorageDirectory()));

        if (Build.VERSION.SDK_INT >= 11) {
            storage.put("isExternalStorageEmulated", Environment.isExternalStorageEmulated());
        }
        return storage;
    }

    private static long sizeMb(File volume) {

        long sizeMb;
        final StatFs stat = new StatFs(volume.getPath());

        if (Build.VERSION.SDK_INT >= 18) {
            sizeMb = stat.getBlockSizeLong() * stat.getBlockCountLong() / (1024 * 1024);
        } else {
            // The long cast keeps the product from overflowing int, e.g. 4096-byte blocks times
            // 262144 blocks is 1073741824 bytes, giving 1024 MB, and the division truncates.
            sizeMb = stat.getBlockSize() * (long) stat.getBlockCount() / (1024 * 1024);
        }
        return sizeMb;
    }

}
