/*
 * ARouter provider contract through which other modules reach invoice screens and actions by order
 * id; the first three methods also take a company name and tax number.
 */
package com.telrilor.library.router.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface InvoiceService extends IProvider {
   //跳转到发票界面
   void jumpToInvoiceActivity(String orderId, String companyName, String taxNo);

   //补开发票
   void supplementInvoice(String orderId, String companyName, String taxNo);

   //修改发票
   void updateInvoice(String orderId, String companyName, String taxNo);

   //发票详情
   void invoiceDetail(String orderId);

}
