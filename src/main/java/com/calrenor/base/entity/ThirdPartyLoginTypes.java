/*
 * Static check that is true only for the six listed platform strings, matched case-sensitively.
 * Null gives false.
 */
package com.calrenor.base.entity;

/**
 * Third party login types
 */
public class ThirdPartyLoginTypes extends LoginInfo {
	public static boolean isThirdPartyLogin(String platform) {
		return "facebook".equals(platform)
				|| "twitter".equals(platform)
				|| "line".equals(platform)
				|| "google".equals(platform)
				|| "vk".equals(platform)
        || "email".equals(platform);
	}
}
