package com.priberio.decode.network.pojo;

/**
 * 条码产品详细信息
 */
public class Product {

    /**
     * 每秒收到的结果数
     */
    public int frameRate;
}
