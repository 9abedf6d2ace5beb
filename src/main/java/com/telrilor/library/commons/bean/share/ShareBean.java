/*
 * Serializable, mostly public-field container for one share action, covering links, text, images,
 * mini program data, product prices, and the coupon, card and gift fields used by in-app message
 * sharing. Callers fill it directly or through the getShareBean factories, then read display
 * values through getters that fall back across fields. getCustemerChannel builds a channel list
 * with six built-in names ahead of the caller's entries.
 */
package com.telrilor.library.commons.bean.share;

import android.text.TextUtils;

import com.telrilor.library.config.HttpConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用的分享结构实体类
 */
public class ShareBean implements Serializable{


    /**
     * Fixed share kind codes 1 and 2, kept as ints while the type and shareType fields are
     * strings.
     */
    public static final int ShareCMS = 1;//分享CMS
    public static final int ShareProduct = 2;//分享商品
    /**
     * 用来跟踪标识具体什么分享
     */
    public String id;

    public boolean isSharePhoto;

    public boolean isMiniProgram;
    /**
     * 隐藏可分享渠道
     */
    public List<String> channel;

    public String linkUrl;

    public String content;

    public String shareDialogTitle;


    public String title;

    public String price;

    public String photoUrl;
    /**
     * 保存到相册和二维码的图片地址
     */
    public String photoBaseData;

    public String sharePicUrl;
    public String mpId;

    public String miniProgramPage;
    /**
     * 分享首选项
     */
    public String shareSelectItem;
    /**
     * 分享业务类型
     */
    public String shareType;

    public String shareInfoCallback;
    /**
     *
     type:  1 文章（用户跳转文章详情页面）   2 商品（用户跳转商品详情页面）  3 h5（用户直接打开WebView）
     */
    public String type;
    public String url;
    public String url160x160;

    /**
     *设置二维码分享底部的文案
     */
    public String distributeStr;

    public ProductPrice _productPrice;//特殊的商品价格展示


    public String _schema;
    public String _localPath;
    public int _local_type;


    //IM分享
    public String statusType;
    public String originalId;
    public String description;
    public String picUrl;
    public String subTitle;
    public String pic;
    public String createTime;
    public String updateTime;

    /** ---电子卡分享- */
    public long endTime;
    public String amount;

    /** ----- 赠送-------*/
    public String giftCode;

    /** ----- 代金券-------*/
    public String couponCode;
    public String couponId;
    public double couponValue;
    public int couponDiscountType;
    public String status;
    public String cardNo;
    public String pwd;
    public String shareImgUrl;//电子卡和优惠券的展示图片
    public String posterUrl;//电子卡和优惠券的分享图片


    public String getTitleText(){
        return title;
    }

    public String getContentText(){
        // Empty and null both count as missing here, so an empty content falls through to
        // description and then to the fixed default text; the result is never null.
        if(!TextUtils.isEmpty(content)){
            return content;
        }
        if(!TextUtils.isEmpty(description)){
            return description;
        }
        return "全球好品质,健康好生活,我要来伊份!";
    }

    //商品详情中的微信接口没有返回图片，会有一个url160x160字段
    public String getSharePicUrl(){
        // An empty sharePicUrl also falls back, but url160x160 is returned as is, so the result
        // can still be null.
        return TextUtils.isEmpty(sharePicUrl)?url160x160:sharePicUrl;
    }

    public String getShareLinkUrl(){
        // Two-step fallback: with linkUrl empty and url set, url is used; with both empty, the
        // result is HttpConfig.H5URL followed by /update.html.
        String tempUrl  = TextUtils.isEmpty(linkUrl)?url:linkUrl;
        return TextUtils.isEmpty(tempUrl)?HttpConfig.H5URL + "/update.html":tempUrl;
    }

    public static class ProductPrice implements Serializable{
        public String price;//会员价
        public String blackPrice;//普通购买价
        public String iconUrl;//有值则显示

        public ProductPrice(String price) {
            this.price = price;
        }

        public ProductPrice(String price, String blackPrice, String iconUrl) {//带特殊图片的
            this.price = price;
            this.blackPrice = blackPrice;
            this.iconUrl = iconUrl;
        }
    }


    public static class ECard{

        public String cardCode;//ECARD 电子卡id


    }


    /**
     * 默认分享渠道加上传入的渠道
     */

    public static List<String> getCustemerChannel(String[] model){
        // The six built-in channel names always come first, then each entry of model in array
        // order; duplicates are kept, and a null model throws NullPointerException in the loop.
        List<String> tempList = new ArrayList<>();
        tempList.add("IM");
        tempList.add("Wechat");
        tempList.add("WechatMoments");
        tempList.add("QQ");
        tempList.add("QZone");
        tempList.add("ShortMessage");
        for(String item:model){
            tempList.add(item);
        }
        return tempList;

    }


    public static ShareBean getShareBean(String url,String des,String title,String pic){
        // Delegates with a null channel list, so the result's channel stays null.
        return getShareBean(url,des,title,pic,null);
    }


    /**
     * 获取分享实例
     */
    public static ShareBean getShareBean(String url,String des,String title,String pic,List<String> channel){
        ShareBean shareInfoBean = new ShareBean();
        shareInfoBean.linkUrl = url;
        shareInfoBean.content = des;
        shareInfoBean.title = title;
        shareInfoBean.sharePicUrl = pic;
        // An empty list is treated like null and not stored, leaving channel null; a non-empty
        // list is kept by reference.
        if(channel!=null&&channel.size()>0){
            shareInfoBean.channel = channel;
        }
        return shareInfoBean;
    }


}
