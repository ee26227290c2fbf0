package com.elnolor.ecosphere.util;

import com.elnolor.ecosphere.purifier3.Purify3SPUtils;

/**
 * The typed SharedPreferences helpers of Purify3SPUtils (put/get by the value's type) under the
 * name the other screens use.
 */
public class SPUtils extends Purify3SPUtils {
}
