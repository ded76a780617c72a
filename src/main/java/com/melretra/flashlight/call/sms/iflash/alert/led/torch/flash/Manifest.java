/*
 * Holds permission name strings in a nested permission class: one app-specific C2D_MESSAGE name
 * and the platform FLASHLIGHT permission.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.permission.C2D_MESSAGE";
		public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
	}
}
