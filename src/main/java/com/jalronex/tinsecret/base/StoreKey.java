/*
 * Names the keys of the app's stored string settings and holds a default for each, most of them
 * read from UrlUtils fields when the class loads. The static block copies those defaults into a
 * private map that getValue reads, and configDefault writes the same defaults into a StoreHelper
 * passed in by the caller. Both the map and configDefault cover the same 36 keys, so a new setting
 * has to be added to the constants, the m-prefixed defaults, the static block and configDefault
 * together.
 */
package com.jalronex.tinsecret.base;

import java.util.HashMap;
import java.util.Map;

public class StoreKey {
    /**
     * Filled once by the static block and only read after that. It keeps the String each default
     * field held at class initialisation, so reassigning a public m-prefixed field later changes
     * what configDefault writes but not what getValue returns.
     */
    private static Map<String, String> urlMap = new HashMap<>();
    /**
     * Each key's value is its own name. The same constant is used as the map key here and as the
     * key passed to StoreHelper.setString.
     */
    public final static String theme = "theme";
    public final static String pbResource = "pbResource";
    public final static String resource = "resource";
    public final static String myDistriubtion = "myDistriubtion";
    public final static String address = "address";
    public final static String o2oDistribution = "o2oDistribution";
    public final static String storeOnline = "storeOnline";
    public final static String order = "order";
    public final static String favourable = "favourable";
    public final static String community = "community";
    public final static String photoQrCode = "photoQrCode";
    public final static String eleProtocal = "eleProtocal";
    public final static String goldRules = "goldRules";
    public final static String secondPassword = "secondPassword";
    public final static String storeOfflineQuery = "storeOfflineQuery";
    public final static String brand = "brand";
    public final static String foundation = "foundation";
    public final static String club = "club";
    public final static String appHomepage = "appHomepage";
    public final static String myBarcode = "myBarcode";
    public final static String notifications = "notifications";
    public final static String subscriptionAccount = "subscriptionAccount";
    public final static String giftPacks = "giftPacks";
    public final static String collectionList = "collectionList";
    public final static String productSearch = "productSearch";
    public final static String coinStore = "coinStore";
    public final static String afterSales = "afterSales";
    public final static String serviceCharge = "serviceCharge";
    public final static String tstClassroom = "tstClassroom";
    public final static String mainVenue = "mainVenue";
    public final static String mainVenueShow = "mainVenueShow";
    public final static String greenCardRecommender = "greenCardRecommender";
    public final static String virtualOrder = "virtualOrder";
    public final static String historyRecord = "historyRecord";
    public final static String brandMerchants = "brandMerchants";
    public final static String anchorRegistration = "anchorRegistration";
    /**
     * jump_hhmedic and configSuccess have no map entry and are not written by configDefault, so
     * getValue returns "" for both.
     */
    public final static String jump_hhmedic = "jump_hhmedic";
    public final static String configSuccess = "confSuc";

    /**
     * Status flags are held as the strings "1" and "0" rather than as booleans, which matches the
     * string-only store.
     */
    public final static String Success = "1";
    public final static String FAIL = "0";

    /**
     * mtheme and mmainVenueShow default to the literal "0". Every other default below reads a
     * UrlUtils static, so loading this class also initialises UrlUtils.
     */
    public static String mtheme = "0";

    /**
     * Java runs static initialisers in source order, so all of these fields are set before the
     * static block further down reads them.
     */
    public static String mpbResource = UrlUtils.ImgUrl_public;
    public static String mresource = UrlUtils.headImgUrl;
    public static String mgoldRules = UrlUtils.goldRule;
    public static String msecondPassword = UrlUtils.secondPassword;
    public static String mmyDistriubtion = UrlUtils.myDistriubtion;
    public static String maddress = UrlUtils.address;
    public static String mo2oDistribution = UrlUtils.o2oDistribution;
    public static String mstoreOnline = UrlUtils.storeOnline;
    public static String morder = UrlUtils.order;
    public static String mfavourable = UrlUtils.favourable;
    public static String mcommunity = UrlUtils.community;
    public static String mphotoQrCode = UrlUtils.photoQrCode;
    public static String meleProtocal = UrlUtils.eleProtocal;
    public static String mstoreOfflineQuery = UrlUtils.storeOfflineQuery;
    public static String mbrand = UrlUtils.brand;
    public static String mfoundation = UrlUtils.foundation;
    public static String mclub = UrlUtils.club;
    public static String mappHomepage = UrlUtils.appHomepage;
    public static String mmyBarcode = UrlUtils.myBarcode;
    public static String mnotifications = UrlUtils.notifications;
    public static String msubscriptionAccount = UrlUtils.subscriptionAccount;
    public static String mgiftPacks = UrlUtils.giftPacks;
    public static String mcollectionList = UrlUtils.collectionList;
    public static String mproductSearch = UrlUtils.productSearch;
    public static String mcoinStore = UrlUtils.coinStore;
    public static String mafterSales = UrlUtils.afterSales;
    public static String mserviceCharge = UrlUtils.serviceCharge;
    public static String mtstClassroom = UrlUtils.tstClassroom;
    public static String mmainVenue = UrlUtils.mainVenue;
    public static String mmainVenueShow = "0";
    public static String mgreenCardRecommender = UrlUtils.greenCardRecommender;
    public static String mvirtualOrder = UrlUtils.virtualOrder;
    public static String mhistoryRecord = UrlUtils.historyRecord;
    public static String mbrandMerchants = UrlUtils.brandMerchants;
    public static String manchorRegistration = UrlUtils.anchorRegistration;

    static {
        // Runs once at class load. All 36 keys are distinct, so no put overwrites another and the
        // map ends with 36 entries.
        urlMap.put(pbResource, mpbResource);
        urlMap.put(resource, mresource);
        urlMap.put(myDistriubtion, mmyDistriubtion);
        urlMap.put(address, maddress);
        urlMap.put(o2oDistribution, mo2oDistribution);
        urlMap.put(storeOnline, mstoreOnline);
        urlMap.put(order, morder);
        urlMap.put(favourable, mfavourable);
        urlMap.put(community, mcommunity);
        urlMap.put(photoQrCode, mphotoQrCode);
        urlMap.put(eleProtocal, meleProtocal);
        urlMap.put(goldRules, mgoldRules);
        urlMap.put(secondPassword, msecondPassword);
        urlMap.put(storeOfflineQuery, mstoreOfflineQuery);
        urlMap.put(brand, mbrand);
        urlMap.put(foundation, mfoundation);
        urlMap.put(club, mclub);
        urlMap.put(appHomepage, mappHomepage);
        urlMap.put(theme, mtheme);
        urlMap.put(myBarcode, mmyBarcode);
        urlMap.put(notifications, mnotifications);
        urlMap.put(subscriptionAccount, msubscriptionAccount);
        urlMap.put(giftPacks, mgiftPacks);
        urlMap.put(collectionList, mcollectionList);
        urlMap.put(productSearch, mproductSearch);
        urlMap.put(coinStore, mcoinStore);
        urlMap.put(afterSales, mafterSales);
        urlMap.put(serviceCharge, mserviceCharge);
        urlMap.put(tstClassroom, mtstClassroom);
        urlMap.put(mainVenue, mmainVenue);
        urlMap.put(mainVenueShow, mmainVenueShow);
        urlMap.put(greenCardRecommender, mgreenCardRecommender);
        urlMap.put(virtualOrder, mvirtualOrder);
        urlMap.put(historyRecord, mhistoryRecord);
        urlMap.put(brandMerchants, mbrandMerchants);
        urlMap.put(anchorRegistration, manchorRegistration);
    }

    /**
     * Returns the default captured at class load for a known key. It returns "" for an absent key,
     * including null or configSuccess, where a plain HashMap.get would give null.
     */
    public static String getValue(String key) {

        // The "" fallback applies only to absent keys. A key that is present but whose captured
        // default is null still returns null.
        if (urlMap.containsKey(key)) {
            return urlMap.get(key);
        } else {
            return "";
        }

    }


    /**
     * Writes the 36 defaults into defStore under their keys. It reads the m-prefixed fields at
     * call time, so any value reassigned since class load is the one stored, and calling it again
     * overwrites the same keys.
     */
    public static void configDefault(StoreHelper defStore) {
        // Logs a newline-separated list of the current defaults before anything is written.
        LogUtils.i("configDefault=","pbResource\n"+mresource+"\n"+mmyDistriubtion+"\n"+maddress+"\n"+
        mo2oDistribution+"\n"+mstoreOnline+"\n"+morder+"\n"+mfavourable+"\n"+mcommunity+"\n"+mphotoQrCode+"\n"+
                meleProtocal+"\n"+mgoldRules+"\n"+msecondPassword+"\n"+mstoreOfflineQuery+"\n"+
                mbrand+"\n"+mfoundation+"\n"+mclub+"\n"+mappHomepage+"\n"+mtheme+"\n"+
                mgiftPacks+"\n"+mcollectionList+"\n"+mgreenCardRecommender+"\n"+mvirtualOrder+"\n"+mhistoryRecord+"\n"+
                mbrandMerchants+"\n"+mbrandMerchants);

        // These are the same keys in the same order as the static block. Keeping the two lists
        // matched keeps getValue's fallbacks equal to the defaults written to the store.
        defStore.setString(pbResource, mpbResource);
        defStore.setString(resource, mresource);
        defStore.setString(myDistriubtion, mmyDistriubtion);
        defStore.setString(address, maddress);
        defStore.setString(o2oDistribution, mo2oDistribution);
        defStore.setString(storeOnline, mstoreOnline);
        defStore.setString(order, morder);
        defStore.setString(favourable, mfavourable);
        defStore.setString(community, mcommunity);
        defStore.setString(photoQrCode, mphotoQrCode);
        defStore.setString(eleProtocal, meleProtocal);
        defStore.setString(goldRules, mgoldRules);
        defStore.setString(secondPassword, msecondPassword);
        defStore.setString(storeOfflineQuery, mstoreOfflineQuery);
        defStore.setString(brand, mbrand);
        defStore.setString(foundation, mfoundation);
        defStore.setString(club, mclub);
        defStore.setString(appHomepage, mappHomepage);
        defStore.setString(theme, mtheme);
        defStore.setString(myBarcode, mmyBarcode);
        defStore.setString(notifications, mnotifications);
        defStore.setString(subscriptionAccount, msubscriptionAccount);
        defStore.setString(giftPacks, mgiftPacks);
        defStore.setString(collectionList, mcollectionList);
        defStore.setString(productSearch, mproductSearch);
        defStore.setString(coinStore, mcoinStore);
        defStore.setString(afterSales, mafterSales);
        defStore.setString(serviceCharge, mserviceCharge);
        defStore.setString(tstClassroom, mtstClassroom);
        defStore.setString(mainVenue, mmainVenue);
        defStore.setString(mainVenueShow, mmainVenueShow);
        defStore.setString(greenCardRecommender, mgreenCardRecommender);
        defStore.setString(virtualOrder, mvirtualOrder);
        defStore.setString(historyRecord, mhistoryRecord);
        defStore.setString(brandMerchants, mbrandMerchants);
        defStore.setString(anchorRegistration, manchorRegistration);
    }
}
