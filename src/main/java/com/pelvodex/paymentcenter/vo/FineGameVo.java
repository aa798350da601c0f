package com.pelvodex.paymentcenter.vo;

/**
 * 精品游戏模型类
 */
public class FineGameVo {

}
