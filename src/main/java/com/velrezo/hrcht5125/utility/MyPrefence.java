package com.velrezo.hrcht5125.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefence {
  /**
   * Get the SharedPreferences object that points to a preferences file
   */
  public static SharedPreferences getMyPref(Context context){
    return context.getSharedPreferences(Constants.PREFERENCES_PREFENCE_NAME, Context.MODE_PRIVATE);
  }
}
