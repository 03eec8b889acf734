package com.qq.e.ads.cfg;

/** Stand-in for the GDT ad SDK's browser setting (not the real SDK). */
public enum BrowserType {
	Default
}
