package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 我的店铺（仅标题）
 */
public class MyShopActy extends PlainActy {
}
