package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 商户收益（仅标题）
 */
public class BusinessIncomeAnalysisActy extends PlainActy {
}
