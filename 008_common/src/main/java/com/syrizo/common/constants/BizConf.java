/*
 * Shared numeric constants: a success code, 1/0 flags, retry settings, and time-unit factors for
 * converting between milliseconds, seconds, minutes, hours and days.
 */
package com.syrizo.common.constants;

public class BizConf {
	public static final int SUCC_CODE = 0;
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	public static final int RETRY_TIMES = 3;// 重试次数
	public static final int REDIS_LOCK_EXPIRE_TIME = 10;
	public static final long RETRY_INTERVAL = 300;


	public static final long MILLS_OF_SECOND = 1000;
	public static final int SECONDS_OF_MINU = 60;
	public static final int MINUS_OF_HOUR = 60;
	public static final int HOUR_OF_DAY = 24;

	/**
	 * The int arithmetic gives 86,400,000, which fits in an int before it widens to long.
	 */
	public static final long ONE_DAY_MILLISECONDS = 1000 * 60 * 60 * 24;//一天的毫秒数
}
