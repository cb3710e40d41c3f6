/*
 * Static factories that each return a new ThridPartyPlatform, either ValroVanPlatform by default
 * or XxPlatform.
 */
package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.ThridPartyPlatform;

public class PlatformCreater {
	public static ThridPartyPlatform createDefaultPlatform() {
		return new ValroVanPlatform();
	}

	public static ThridPartyPlatform createPlatform() {
		return new XxPlatform();
	}

}
