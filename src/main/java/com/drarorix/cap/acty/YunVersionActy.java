package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 版本信息（仅标题）
 */
public class YunVersionActy extends PlainActy {
}
