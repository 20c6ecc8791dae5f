package com.syvevan.mpcatholicbible.models;

/**
 * Model Class To Hold Details Of SubCategory Items
 *
 */
public class SubCategoryContentModel {

    /**
     * Built from leaf category items by copying their title, url and version, so the "f" free mark
     * carries over unchanged.
     */
    private String mSubCategoryTitle = null;
    private String mSubCategoryUrl = null;
    private String mVersion = null;

    /**
     * @param title   Title
     * @param url     Url
     * @param version Version
     */
    public SubCategoryContentModel(String title, String url, String version) {
        mSubCategoryTitle = title;
        mSubCategoryUrl = url;
        mVersion = version;
    }

    /* To Get SubCategory Title */

    public String getSubCategoryTitle() {
        return mSubCategoryTitle;
    }

    /* To Get SubCategory Url */

    public String getSubCategoryUrl() {
        return mSubCategoryUrl;
    }

    /* To Get Version */

    public String getVersion() {
        return mVersion;
    }
}
