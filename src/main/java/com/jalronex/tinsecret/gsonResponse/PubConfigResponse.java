/*
 * Models a configuration reply: a status flag, a message and a res object that bundles a pair of
 * domain strings, one string per named page, a theme and a mainVenueShow value. Gson fills the
 * object reflectively by field name, so each field name is the JSON key it binds to; the one
 * exception is publicX, which the annotation binds to a different key. Getters and setters only
 * pass values through and take no part in parsing. Renaming an accessor is therefore harmless, but
 * renaming a field changes which key it reads. Keys absent from the payload leave object fields
 * null and status false.
 */
package com.jalronex.tinsecret.gsonResponse;

import com.google.gson.annotations.SerializedName;

public class PubConfigResponse {

    /**
     * Reads false both when the reply says false and when the key is missing.
     */
    private boolean status;
    private String msg;
    /**
     * Null when the key is absent, so check getRes() before reaching any of the nested beans.
     */
    private ResBean res;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResBean getRes() {
        return res;
    }

    public void setRes(ResBean res) {
        this.res = res;
    }

    /**
     * Every field here is an object type, so each one is null when its key is missing from the
     * payload.
     */
    public static class ResBean {

        private CdnDomainBean cdnDomain;
        private H5Bean h5;
        /**
         * theme and mainVenueShow are kept as raw strings, and nothing here turns them into
         * booleans or enums, so callers compare the string values themselves. For example, a JSON
         * boolean true for mainVenueShow arrives as the string "true", and a number arrives as its
         * text.
         */
        private String theme;
        private String mainVenueShow;

        public CdnDomainBean getCdnDomain() {
            return cdnDomain;
        }

        public void setCdnDomain(CdnDomainBean cdnDomain) {
            this.cdnDomain = cdnDomain;
        }

        public H5Bean getH5() {
            return h5;
        }

        public void setH5(H5Bean h5) {
            this.h5 = h5;
        }

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public String getMainVenueShow() {
            return mainVenueShow;
        }

        public void setMainVenueShow(String mainVenueShow) {
            this.mainVenueShow = mainVenueShow;
        }

        /**
         * resource binds by its field name, while publicX binds only through its annotation.
         */
        public static class CdnDomainBean {

            private String resource;
            // "public" is a Java keyword, so the JSON key is mapped explicitly
            @SerializedName("public")
            private String publicX;

            public String getResource() {
                return resource;
            }

            public void setResource(String resource) {
                this.resource = resource;
            }

            /**
             * Accessor names can change freely; only the annotation on the field ties the value to
             * its key.
             */
            public String getPublicX() {
                return publicX;
            }

            public void setPublicX(String publicX) {
                this.publicX = publicX;
            }
        }

        /**
         * Thirty-six String fields, one per page key, none annotated. Each JSON key must therefore
         * match its field name exactly, including spellings such as myDistriubtion and
         * eleProtocal, and changing any field's spelling would stop it binding to the current key.
         */
        public static class H5Bean {

            private String productSearch;
            private String storeOfflineQuery;
            private String order;
            private String myDistriubtion;
            private String o2oDistribution;
            private String barDistribution;
            private String address;
            private String eleProtocal;
            private String coinStore;
            private String afterSales;
            private String serviceCharge;
            private String secondPassword;
            private String myBarcode;
            private String appHomepage;
            private String goldRules;
            private String tstClassroom;
            private String headLine;
            private String rank;
            private String brand;
            private String club;
            private String foundation;
            /**
             * mainVenue here and mainVenueShow in ResBean are distinct fields at different nesting
             * levels, filled from different keys.
             */
            private String mainVenue;
            private String greenCardRecommender;
            private String virtualOrder;
            private String historyRecord;
            private String brandMerchants;
            private String anchorRegistration;
            /**
             * notifications and notificationsV2 are separate keys held side by side; a payload may
             * fill either, both or neither.
             */
            private String notificationsV2;
            private String giftPacks;
            private String subscriptionAccount;
            private String notifications;
            private String community;
            private String storeOnline;
            private String photoQrCode;
            private String favourable;
            private String collectionList;

            public String getProductSearch() {
                return productSearch;
            }

            public void setProductSearch(String productSearch) {
                this.productSearch = productSearch;
            }

            public String getStoreOfflineQuery() {
                return storeOfflineQuery;
            }

            public void setStoreOfflineQuery(String storeOfflineQuery) {
                this.storeOfflineQuery = storeOfflineQuery;
            }

            public String getOrder() {
                return order;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            /**
             * The accessor names copy the field spelling but could differ without affecting
             * parsing, because Gson reads the field and not the getter.
             */
            public String getMyDistriubtion() {
                return myDistriubtion;
            }

            public void setMyDistriubtion(String myDistriubtion) {
                this.myDistriubtion = myDistriubtion;
            }

            public String getO2oDistribution() {
                return o2oDistribution;
            }

            public void setO2oDistribution(String o2oDistribution) {
                this.o2oDistribution = o2oDistribution;
            }

            public String getBarDistribution() {
                return barDistribution;
            }

            public void setBarDistribution(String barDistribution) {
                this.barDistribution = barDistribution;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getEleProtocal() {
                return eleProtocal;
            }

            public void setEleProtocal(String eleProtocal) {
                this.eleProtocal = eleProtocal;
            }

            public String getCoinStore() {
                return coinStore;
            }

            public void setCoinStore(String coinStore) {
                this.coinStore = coinStore;
            }

            public String getAfterSales() {
                return afterSales;
            }

            public void setAfterSales(String afterSales) {
                this.afterSales = afterSales;
            }

            public String getServiceCharge() {
                return serviceCharge;
            }

            public void setServiceCharge(String serviceCharge) {
                this.serviceCharge = serviceCharge;
            }

            /**
             * Like its neighbours, this only returns the stored String, or null when the key was
             * absent.
             */
            public String getSecondPassword() {
                return secondPassword;
            }

            public void setSecondPassword(String secondPassword) {
                this.secondPassword = secondPassword;
            }

            public String getMyBarcode() {
                return myBarcode;
            }

            public void setMyBarcode(String myBarcode) {
                this.myBarcode = myBarcode;
            }

            public String getAppHomepage() {
                return appHomepage;
            }

            public void setAppHomepage(String appHomepage) {
                this.appHomepage = appHomepage;
            }

            public String getGoldRules() {
                return goldRules;
            }

            public void setGoldRules(String goldRules) {
                this.goldRules = goldRules;
            }

            public String getTstClassroom() {
                return tstClassroom;
            }

            public void setTstClassroom(String tstClassroom) {
                this.tstClassroom = tstClassroom;
            }

            public String getHeadLine() {
                return headLine;
            }

            public void setHeadLine(String headLine) {
                this.headLine = headLine;
            }

            public String getRank() {
                return rank;
            }

            public void setRank(String rank) {
                this.rank = rank;
            }

            public String getBrand() {
                return brand;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public String getClub() {
                return club;
            }

            public void setClub(String club) {
                this.club = club;
            }

            public String getFoundation() {
                return foundation;
            }

            public void setFoundation(String foundation) {
                this.foundation = foundation;
            }

            public String getMainVenue() {
                return mainVenue;
            }

            public void setMainVenue(String mainVenue) {
                this.mainVenue = mainVenue;
            }

            public String getGreenCardRecommender() {
                return greenCardRecommender;
            }

            public void setGreenCardRecommender(String greenCardRecommender) {
                this.greenCardRecommender = greenCardRecommender;
            }

            public String getVirtualOrder() {
                return virtualOrder;
            }

            public void setVirtualOrder(String virtualOrder) {
                this.virtualOrder = virtualOrder;
            }

            public String getHistoryRecord() {
                return historyRecord;
            }

            public void setHistoryRecord(String historyRecord) {
                this.historyRecord = historyRecord;
            }

            public String getBrandMerchants() {
                return brandMerchants;
            }

            public void setBrandMerchants(String brandMerchants) {
                this.brandMerchants = brandMerchants;
            }

            public String getAnchorRegistration() {
                return anchorRegistration;
            }

            public void setAnchorRegistration(String anchorRegistration) {
                this.anchorRegistration = anchorRegistration;
            }

            public String getNotificationsV2() {
                return notificationsV2;
            }

            public void setNotificationsV2(String notificationsV2) {
                this.notificationsV2 = notificationsV2;
            }

            public String getGiftPacks() {
                return giftPacks;
            }

            public void setGiftPacks(String giftPacks) {
                this.giftPacks = giftPacks;
            }

            public String getSubscriptionAccount() {
                return subscriptionAccount;
            }

            public void setSubscriptionAccount(String subscriptionAccount) {
                this.subscriptionAccount = subscriptionAccount;
            }

            public String getNotifications() {
                return notifications;
            }

            public void setNotifications(String notifications) {
                this.notifications = notifications;
            }

            public String getCommunity() {
                return community;
            }

            public void setCommunity(String community) {
                this.community = community;
            }

            /**
             * storeOnline and storeOfflineQuery are separate keys; filling one never fills the
             * other.
             */
            public String getStoreOnline() {
                return storeOnline;
            }

            public void setStoreOnline(String storeOnline) {
                this.storeOnline = storeOnline;
            }

            public String getPhotoQrCode() {
                return photoQrCode;
            }

            public void setPhotoQrCode(String photoQrCode) {
                this.photoQrCode = photoQrCode;
            }

            public String getFavourable() {
                return favourable;
            }

            public void setFavourable(String favourable) {
                this.favourable = favourable;
            }

            public String getCollectionList() {
                return collectionList;
            }

            /**
             * Gson writes fields directly, so this setter, like the others here, runs only when
             * code calls it explicitly.
             */
            public void setCollectionList(String collectionList) {
                this.collectionList = collectionList;
            }
        }
    }
}
