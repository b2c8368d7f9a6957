/*
 * Describes the phone radio and network from TelephonyManager: the roaming flag, phone type and
 * network operator codes unconditionally, SIM details only for a ready SIM, and further fields
 * gated by SDK_INT. Below API 23 it also adds the leading eight characters of the device id
 * through tacPrefix.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephonyInfo {

    public static JSONObject collect(Context context) throws JSONException {

        final TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        final JSONObject result = new JSONObject();
        result.put("isRoaming", telephony.isNetworkRoaming());
        result.put("phoneType", phoneTypeName(telephony));
        // getNetworkOperator gives the MCC followed by the MNC as one numeric string.
        result.put("networkMccMnc", telephony.getNetworkOperator());
        result.put("networkOperator", telephony.getNetworkOperatorName());
        result.put("networkCountryIso", telephony.getNetworkCountryIso());

        // The SIM operator fields are read only in the ready state, so any other SIM state leaves
        // those three keys out.
        if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
            result.put("simMccMnc", telephony.getSimOperator());
            result.put("simOperator", telephony.getSimOperatorName());
            result.put("simCountryIso", telephony.getSimCountryIso());
        }

        if (Build.VERSION.SDK_INT >= 19) {
            result.put("mmsUaProfUrl", telephony.getMmsUAProfUrl());
            result.put("mmsUa", telephony.getMmsUserAgent());
        }
        if (Build.VERSION.SDK_INT >= 22) {
            result.put("isVoiceCapable", telephony.isVoiceCapable());
        }
        if (Build.VERSION.SDK_INT >= 23) {
            result.put("phoneCount", telephony.getPhoneCount());
            result.put("isHearingAidCompatibilitySupported", telephony.isHearingAidCompatibilitySupported());
            result.put("isTtyModeSupported", telephony.isTtyModeSupported());
        }
        // The device id is read only before API 23; on those levels tac is always present, though
        // it may be empty.
        if (Build.VERSION.SDK_INT < 23) {
            result.put("tac", tacPrefix(telephony));
        }
        return result;
    }

    private static String phoneTypeName(TelephonyManager telephony) {

        String name;
        int type = telephony.getPhoneType();
        switch (type) {
            case (TelephonyManager.PHONE_TYPE_NONE):
                name = "none";
                break;
            case (TelephonyManager.PHONE_TYPE_GSM):
                name = "gsm";
                break;
            case (TelephonyManager.PHONE_TYPE_CDMA):
                name = "cdma";
                break;
            case (TelephonyManager.PHONE_TYPE_SIP):
                name = "sip";
                break;
            default:
                // Unknown phone types come out as id= plus the number.
                name = "id=" + type;
                break;
        }
        return name;
    }

    private static String tacPrefix(TelephonyManager telephony) {

        String tac = "";
        if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            try {
                String imei = telephony.getDeviceId();
                // This needs more than 8 characters, so an id of exactly 8 gives an empty string;
                // a non-GSM phone or a SecurityException also gives an empty string.
                if (imei != null && imei.length() > 8) {
                    tac = imei.substring(0, 8);
                }
            } catch (SecurityException ignored){}
        }
        return tac;
    }
}
