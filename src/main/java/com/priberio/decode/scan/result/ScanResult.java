package com.priberio.decode.scan.result;

import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.result.testinfo.TestInfo;

/**
 *  扫描结果
 */
public class ScanResult {
    public int scanType; //扫码类型，2 为二维码

    public int state; //状态：二维码 1 为成功，其他类型 0 为成功
    public String result;
    public Product codeInfo;  //条码产品详细信息

    public TestInfo testInfo;
}
