package com.weltaria.adsapi.interfaces;

/**
 * Banner的尺寸类型
 */
public interface DBTSize {
}
