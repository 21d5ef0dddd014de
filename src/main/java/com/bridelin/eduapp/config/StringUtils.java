/*
 * Provides isBlank, which is true for null, empty and whitespace-only strings such as "  ".
 */
package com.bridelin.eduapp.config;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class StringUtils {
  private static final int BUFFER_SIZE = 8192;

  private static final Charset UTF8 = Charset.forName("UTF-8");

  public static boolean isBlank(String str) {
    return str == null || TextUtils.isEmpty(str.trim());
  }

}
