package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 使用教程（仅标题）
 */
public class GuideActy extends PlainActy {
}
