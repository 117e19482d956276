package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 编辑银行卡（仅标题）
 */
public class YunEditCardPackageActy extends PlainActy {
}
