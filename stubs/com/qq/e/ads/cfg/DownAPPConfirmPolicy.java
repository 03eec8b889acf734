package com.qq.e.ads.cfg;

/** Stand-in for the GDT ad SDK's download-confirmation setting (not the real SDK). */
public enum DownAPPConfirmPolicy {
	NOConfirm
}
