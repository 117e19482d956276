package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 推广（仅标题）
 */
public class ScanCodeRecommendationActy extends PlainActy {
}
