/*
 * Groups string codes into two constant sets, device types and warnings. Interface fields are
 * implicitly public static final, so these are compile-time constants copied into every caller,
 * and callers must be recompiled when a value changes.
 */
package com.elnolor.ecosphere.common;

public interface XianbotDefine {
	public interface DeviceTypeDefine {
		public static String SLIM = "123";
		public static String DM81PRO = "141";
		public static String DR98 = "117";
		public static String DR96 = "118";
		public static String DN79S = "155";
		public static String DN79T = "165";
		public static String DR930 = "115";
		public static String DM81 = "125";
		public static String DN622 = "126";
		public static String DM87 = "121";
        /**
         * Not every device code is numeric, so compare codes as strings and do not parse them as
         * numbers.
         */
        public static String DE5G = "ls1ok3";
		public static String DM88 = "107";
		public static String Deepo9 = "113";
        public static String ATMOBOT3 = "Atmobot3";
		public static String COMBIN_CLEAN = "127";
		public static String DOZMO600 = "152";
		public static String OZMO601 = "159";
		public static String COMBIN_PURIFICATION = "128";
		public static String DN720 = "129";
		public static String DG726 = "130";
		public static String SLIMNEO = "140";
		public static String MINI2 = "142";
	}

	/**
	 * Warning values run from "100" to "111" in order, plus "5"; some equal device codes, for
	 * example "107" is both DM88 and WARN_DUSTCASEHEAPEXHAUSTED, so only context tells which set a
	 * code belongs to.
	 */
	public interface WARN {
		static final String NO_PERMISSION = "5";
		static final String WARN_NOERR ="100";
		static final String WARN_BATTERYLOW ="101";//电量低
		static final String WARN_HOSTHANG = "102";//主机挂起
		static final String WARN_WHEELABNORMAL = "103";//两轮子异常
		static final String WARN_DOWNSENSORABNORMAL = "104";//地检异常
		static final String WARN_STUCK = "105";//被困
		static final String WARN_SIDEBRUSHEXHAUSTED = "106";//边刷耗尽
		static final String WARN_DUSTCASEHEAPEXHAUSTED = "107";//尘盒堆积
		static final String WARN_SIDEABNORMAL = "108";//碰撞板异常
		static final String WARN_ROLLABNORMAL = "109";//万向轮堵转异常
		static final String WARN_NODUSTBOX = "110";//尘盒未安装或未安装到位
		static final String WARN_BUMP_ABNORMAL = "111";//碰撞异常
	}
}
