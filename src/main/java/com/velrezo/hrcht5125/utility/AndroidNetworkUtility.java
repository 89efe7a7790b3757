/*
 * Static helpers that ask Android system services about the state of GPS, the cellular network,
 * data connectivity and Wi-Fi, plus one that tries to switch the GPS provider. Each method fetches
 * its service from the given Context on every call and keeps no state, so the calls can be made in
 * any order.
 */
package com.velrezo.hrcht5125.utility;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AndroidNetworkUtility {

  public static boolean isGPSEnabled (Context mContext){
    LocationManager locationManager
            = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * Returns false if the settings write throws; otherwise it rereads the GPS provider, so the
   * result is the provider's state afterwards rather than whether the request took effect: asking
   * to disable GPS and succeeding yields false.
   */
  public static boolean setGPSEnabled(Context context,boolean isEnable){
    boolean ret = false;
    try{
      Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
              LocationManager.GPS_PROVIDER,
              isEnable);
    }catch (Exception ex){
      return ret;
    }
    LocationManager locationManager
            = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
      ret = true;
    }
    return ret;
  }

  public static boolean isTelephonyEnabled(Context mContext){
    boolean ret =false;
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    if(tm != null){
      // True only when the service exists and reports a known network type.
      if(tm.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN){
        ret = true;
      }
    }
    return ret;
  }

  public static boolean isNetworkEnabled(Context mContext){
    boolean ret = false;
    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    if(cm != null){
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      // A null active network means no connection, so it is checked before isConnected.
      if(networkInfo != null && networkInfo.isConnected()){
        ret = true;
      }
    }
    return ret;
  }

  public static boolean isWIFIEnabled(Context mContext){
    boolean ret = false;
    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    // Reports whether the Wi-Fi radio is switched on, not whether it is connected to a network.
    if(wifiManager.isWifiEnabled()){
      ret = true;
    }
    return ret;
  }


}
