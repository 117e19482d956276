package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 意见反馈（仅标题）
 */
public class FeedBackActy extends PlainActy {
}
