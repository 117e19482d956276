package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 实名认证（仅标题）
 */
public class RealNameActy extends PlainActy {
}
