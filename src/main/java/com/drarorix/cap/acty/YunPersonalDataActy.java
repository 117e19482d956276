package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 我的信息（仅标题）
 */
public class YunPersonalDataActy extends PlainActy {
}
