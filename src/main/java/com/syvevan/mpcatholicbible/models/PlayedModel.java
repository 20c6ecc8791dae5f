package com.syvevan.mpcatholicbible.models;

/**
 * Model Class To Hold Details Of Played Audios
 *
 */
public class PlayedModel {

    //Parameters
    private int mPlayedId = -1;
    /**
     * Five values are stored as given, with no setters, so an instance never changes after
     * construction.
     */
    private String mPlayedCategory = null;
    private String mPlayedSubCategory = null;
    private String mPlayedSubCategoryChild = null;
    private String mPlayedTitle = null;

    /**
     * @param id                   Id
     * @param category             Category
     * @param subCategory          SubCategory
     * @param subCategoryChild     SubCategoryChild
     * @param title                Title
     */
    public PlayedModel(int id, String category, String subCategory, String subCategoryChild, String title) {

        // The only constructor always replaces the -1 default with the id passed in. Null strings
        // are stored without checks.
        mPlayedId = id;
        mPlayedCategory = category;
        mPlayedSubCategory = subCategory;
        mPlayedSubCategoryChild = subCategoryChild;
        mPlayedTitle = title;
    }

    /* To Get Played Id */

    public int getPlayedId() {
        return mPlayedId;
    }

    /* To Get Played Category */

    public String getPlayedCategory() {
        return mPlayedCategory;
    }

    /* To Get Played Subcategory */

    public String getPlayedSubCategory() {
        return mPlayedSubCategory;
    }

    /* To Get Played SubcategoryChild */

    public String getPlayedSubCategoryChild() {
        return mPlayedSubCategoryChild;
    }

    /* To Get Played Title */

    public String getPlayedTitle() {
        return mPlayedTitle;
    }
}
