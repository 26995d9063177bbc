/*
 * Enum of API statuses; success stores 0 in its long value.
 */
package com.syrizo.common.utils;

public enum ApiStatus {

	success(0);


	ApiStatus(int value) {
		this.value = value;
	}

	long value = 0;
}
