/*
 * Two lists of payment gateway options, each a Serializable record of gateway ids, promotion text,
 * logo, jump URL and a selection flag.
 */
package com.telrilor.library.commons.bean.pay;

import java.io.Serializable;
import java.util.List;

public class PayTypeListBean implements Serializable {
    public List<PayType> payGatewayList;
    public List<PayType> commonPayGatewayList;

    /**
     * Non-static, so each PayType keeps a hidden reference to its PayTypeListBean, and that bean
     * is serialized along with it.
     */
    public class PayType implements Serializable {
        public String promotionId;
        public String paymentGateway;
        public String promLabel;
        public String paymentThirdparty;
        public String payJumpUrl;
        public String paymentConfigId;
        public String promTip;
        public boolean isChoose;
        public String paymentLogoUrl;
    }




}
