package com.syvevan.mpcatholicbible.models;

import java.util.List;

/**
 * One entry in a category. A null or empty sub list makes it a directly playable item. A version
 * of "f" marks it free.
 */
public class CategoryContentModel {

    private String mContentTitle = null;
    private String mContentUrl = null;
    private String mVersion = null;
    private List<SubCategoryContentModel> mSubCategoryList = null;

    /**
     * Assigns the Values to the Constructor
     *
     * @param title   Gets Title
     * @param url     Gets Url
     * @param list    Gets List
     * @param version Gets Version
     */
    public CategoryContentModel(String title, String url, List<SubCategoryContentModel> list, String version) {

        mContentTitle = title;
        mContentUrl = url;
        // The list is stored as given, not copied, so later changes by the caller show here.
        mSubCategoryList = list;
        mVersion = version;
    }

    /**
     * Gets Content Title
     *
     * @return Title
     */
    public String getContentTitle() {
        return mContentTitle;
    }

    /**
     * Gets Url
     *
     * @return Url
     */
    public String getContentUrl() {
        return mContentUrl;
    }

    /**
     * Gets SubCategory List
     *
     * @return SubCategory List
     */
    public List<SubCategoryContentModel> getSubCategoryList() {
        return mSubCategoryList;
    }

    /**
     * Gets Version
     *
     * @return Version
     */
    public String getVersion() {
        return mVersion;
    }
}
