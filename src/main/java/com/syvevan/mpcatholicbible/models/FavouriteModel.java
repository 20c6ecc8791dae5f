package com.syvevan.mpcatholicbible.models;

/**
 * Model Class To Hold Details Of Favourite Audios
 *
 */
public class FavouriteModel {

    //Parameters
    private int mFavouriteId = -1;
    /**
     * All fields are set once in the constructor and have no setters, so an instance never
     * changes.
     */
    private String mFavouriteCategory = null;
    private String mFavouriteTitle = null;
    private String mFavouriteUrl = null;

    /**
     * @param id       Id
     * @param category Category
     * @param title    Title
     * @param url      Url
     */
    public FavouriteModel(int id, String category, String title, String url) {
        // The only constructor always replaces the -1 default with the id passed in.
        mFavouriteId = id;
        mFavouriteCategory = category;
        mFavouriteTitle = title;
        mFavouriteUrl = url;
    }

    /* To get Favourite Id */

    public int getFavouriteId() {
        return mFavouriteId;
    }

    /* To get Favourite Category */

    public String getFavouriteCategory() {
        return mFavouriteCategory;
    }

    /* To get Favourite Title */

    public String getFavouriteTitle() {
        return mFavouriteTitle;
    }

    /* To get Favourite Url */

    public String getFavouriteUrl() {
        return mFavouriteUrl;
    }
}
