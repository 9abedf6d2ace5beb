/*
 * Models one item of a CMS home page module, such as a product, ad, video, footer or loading row,
 * and tells a multi-type list which row kind it is through getItemType. It can cross Android
 * components as a Parcel, where writeToParcel and the Parcel constructor must keep the same field
 * order and types. It also implements Serializable, and its nested ScriptsBean does too, so the
 * scripts list can be serialized with it.
 */
package com.telrilor.library.commons.bean.homepager;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmsModuleDataVO implements Parcelable, Serializable,MultiItemEntity{

    /**
     * Row kinds stored in type and returned by getItemType; Type_Product_cms has no branch there,
     * so it is reported as Type_Product.
     */
    public static final int Type_Footer = -1;
    public static final int Type_Product = 1;
    public static final int Type_Product_cms = 2;
    public static final int Type_AD= 3;
    public static final int Type_Video= 4;
    public static final int Type_LoadMoreing= 5;
    public static final int Type_Preview_product= 6;

    /**
     * brandId : 6283
     * brandName : null
     * categoryId : 12134
     * categoryName : null
     * cmsModuleId : MO237b56e083b2ed
     * code : 10059
     * dataType : 1
     * linkUrl : null
     * marketPrice : 48.0
     * promotionPrice : 39.9
     * merchantId : 0
     * merchantName : null
     * moduleDataId : MODDA64c96a2596b935
     * mpCode : 200105000451
     * mpId : 38923
     * mpName : 李锦记（LEE KUM KEE）XO酱 接近新鲜200g
     * mpsId : MPS20190201qlcnVO7OwkBnpP8czX1GToDZteq
     * price : 39.9
     * productId : 10059
     * rootCategoryName : 生鲜水产
     * rootCategorySort : 1000
     * rootCategoryId : 0
     * sort : 0
     * stockNum : 2900
     * volume4sale : 0
     */
    public String blackPrice; //市场价icon下面小价格
    public String blackPriceIcon; //黑金价格 icon

    public String brandId;
    public String brandName;
    public String categoryId;
    public String categoryName;
    public String cmsModuleId;
    public String code;
    public int dataType;
    public String linkUrl;
    public double marketPrice;
    public String promotionPrice;
    public String merchantId;
    public String merchantName;
    public String moduleDataId;
    public String mpCode;
    public String mpId;
    public String mpName;
    public String mpsId;
    public String picUrl;
    public String price;
    public String productId;
    public String rootCategoryName;
    public int rootCategorySort;
    public String rootCategoryId;
    public int sort;
    public long stockNum;
    public long volume4sale;
    public List<String> iconTexts;
    public int jumpType; //点击跳转类型 0 不能点击，1跳转到单品，2h5地址
    public List<String> promotionIconUrls;
    public String placeOfOriginLogo;
    public String subtitle;

    public String videoUrl;
    public String videoTips;

    public String appUrl;
    public String pic;
    public List<ScriptsBean> scripts;
    public int cardType;

    /**
     * Row kind used by getItemType; a new instance starts as a product row, and the value survives
     * parceling.
     */
    public int type = CmsModuleDataVO.Type_Product;
    /**
     * Starts at -1.0f and travels through the parcel after type, so an unparceled copy keeps
     * whatever value was set.
     */
    public float location_maxLines = -1.0f;


    /**
     * Writes fields in the exact order the Parcel constructor reads them; a Parcel carries no
     * field names, so inserting, removing or reordering a write without the matching read shifts
     * every later value, and a type mismatch such as writeInt against readString corrupts the
     * rest.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.brandId);
        dest.writeString(this.brandName);
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.cmsModuleId);
        dest.writeString(this.code);
        dest.writeInt(this.dataType);
        dest.writeString(this.linkUrl);
        dest.writeDouble(this.marketPrice);
        dest.writeString(this.promotionPrice);
        dest.writeString(this.merchantId);
        dest.writeString(this.merchantName);
        dest.writeString(this.moduleDataId);
        dest.writeString(this.mpCode);
        dest.writeString(this.mpId);
        dest.writeString(this.mpName);
        dest.writeString(this.mpsId);
        dest.writeString(this.picUrl);
        dest.writeString(this.price);
        dest.writeString(this.productId);
        dest.writeString(this.rootCategoryName);
        dest.writeInt(this.rootCategorySort);
        dest.writeString(this.rootCategoryId);
        dest.writeInt(this.sort);
        dest.writeLong(this.stockNum);
        dest.writeLong(this.volume4sale);
        // writeStringList records a null list as absent, and createStringArrayList turns that back
        // into null, so iconTexts and promotionIconUrls keep null across the round trip.
        dest.writeStringList(this.iconTexts);
        dest.writeInt(this.jumpType);
        dest.writeStringList(this.promotionIconUrls);
        dest.writeString(this.placeOfOriginLogo);
        dest.writeString(this.subtitle);

        dest.writeString(this.videoUrl);
        dest.writeString(this.videoTips);
        dest.writeString(this.appUrl);
        dest.writeString(this.pic);
        // Each ScriptsBean goes through its own Parcelable implementation, which is why the reader
        // needs ScriptsBean's class loader.
        dest.writeList(this.scripts);

        dest.writeInt(this.cardType);

        // type and location_maxLines come after the content fields and before the two black price
        // strings; a field appended here must be read at the same point in the constructor.
        dest.writeInt(this.type);
        dest.writeFloat(this.location_maxLines);

        dest.writeString(this.blackPrice);
        dest.writeString(this.blackPriceIcon);
    }

    public CmsModuleDataVO() {
    }

    /**
     * Rebuilds an instance by reading values in exactly writeToParcel's order and types.
     */
    protected CmsModuleDataVO(Parcel in) {
        this.brandId = in.readString();
        this.brandName = in.readString();
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        this.cmsModuleId = in.readString();
        this.code = in.readString();
        this.dataType = in.readInt();
        this.linkUrl = in.readString();
        this.marketPrice = in.readDouble();
        this.promotionPrice = in.readString();
        this.merchantId = in.readString();
        this.merchantName = in.readString();
        this.moduleDataId = in.readString();
        this.mpCode = in.readString();
        this.mpId = in.readString();
        this.mpName = in.readString();
        this.mpsId = in.readString();
        this.picUrl = in.readString();
        this.price = in.readString();
        this.productId = in.readString();
        this.rootCategoryName = in.readString();
        this.rootCategorySort = in.readInt();
        this.rootCategoryId = in.readString();
        this.sort = in.readInt();
        this.stockNum = in.readLong();
        this.volume4sale = in.readLong();
        this.iconTexts = in.createStringArrayList();
        this.jumpType = in.readInt();
        this.promotionIconUrls = in.createStringArrayList();
        this.placeOfOriginLogo = in.readString();
        this.subtitle = in.readString();

        this.videoUrl= in.readString();
        this.videoTips= in.readString();
        this.appUrl= in.readString();
        this.pic= in.readString();
        // scripts is replaced with a fresh ArrayList before readList fills it, so it is non-null
        // after unparceling; the class loader lets readList rebuild the ScriptsBean elements.
        this.scripts=new ArrayList<>();
        in.readList(this.scripts, ScriptsBean.class.getClassLoader());
        this.cardType= in.readInt();

        this.type= in.readInt();
        this.location_maxLines= in.readFloat();

        this.blackPrice = in.readString();
        this.blackPriceIcon = in.readString();
    }

    /**
     * Required by Parcelable; Android uses it to recreate instances, including the elements of
     * ModuleDataBean's typed list.
     */
    public static final Creator<CmsModuleDataVO> CREATOR = new Creator<CmsModuleDataVO>() {
        @Override
        public CmsModuleDataVO createFromParcel(Parcel source) {
            return new CmsModuleDataVO(source);
        }

        @Override
        public CmsModuleDataVO[] newArray(int size) {
            return new CmsModuleDataVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Script entry attached to an item; it is Parcelable for the outer writeList and Serializable
     * so the outer object's Java serialization can include it. Its three fields follow the same
     * write-then-read order rule.
     */
    public static class ScriptsBean implements Parcelable, Serializable {
        public String mpId;
        public int displayType;
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mpId);
            dest.writeInt(this.displayType);
            dest.writeString(this.url);
        }

        public ScriptsBean() {
        }

        protected ScriptsBean(Parcel in) {
            this.mpId = in.readString();
            this.displayType = in.readInt();
            this.url = in.readString();
        }

        public static final Creator<ScriptsBean> CREATOR = new Creator<ScriptsBean>() {
            @Override
            public ScriptsBean createFromParcel(Parcel source) {
                return new ScriptsBean(source);
            }

            @Override
            public ScriptsBean[] newArray(int size) {
                return new ScriptsBean[size];
            }
        };
    }

    /**
     * Maps type to the row kind a multi-item list adapter uses: -1, 3, 4, 5 and 6 pass through
     * unchanged, and anything else, including 2 or an unknown 9, becomes 1. For example, type =
     * Type_Video returns 4, while type = Type_Product_cms returns 1.
     */
    @Override
    public int getItemType() {
        if(type==Type_AD){
            return Type_AD;
        }
        if(type==Type_Video){
            return Type_Video;
        }
        if(type==Type_Footer){
            return Type_Footer;
        }
        if(type==Type_LoadMoreing){
            return Type_LoadMoreing;
        }
        if(type==Type_Preview_product){
            return Type_Preview_product;
        }
        return Type_Product;
    }
}
