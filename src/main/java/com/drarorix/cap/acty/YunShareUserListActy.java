package com.drarorix.cap.acty;

import com.drarorix.cap.acty.base.PlainActy;

/**
 * 分润用户列表（仅标题）
 */
public class YunShareUserListActy extends PlainActy {
}
