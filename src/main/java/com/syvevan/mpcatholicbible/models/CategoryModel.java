/*
 * Pairs a category title with its list of content items; both are set once in the constructor and
 * returned as given, with no copying and no null checks.
 */
package com.syvevan.mpcatholicbible.models;

import java.util.List;

public class CategoryModel {

    private String mCategoryTitle = null;
    private List<CategoryContentModel> mCategoryContentModelList = null;

    public CategoryModel(String title, List<CategoryContentModel> modelList) {

        mCategoryTitle = title;
        mCategoryContentModelList = modelList;
    }

    /* To get Category Title */

    public String getCategoryTitle() {
        return mCategoryTitle;
    }

    /* To get Category Model List */

    public List<CategoryContentModel> getCategoryContentModelList() {
        return mCategoryContentModelList;
    }
}
