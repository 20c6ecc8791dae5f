/*
 * Starts the app. It builds the database helper, loads the stored favourites and played entries
 * for each library, and parses the bundled catalogue. Each of these goes into CatholicBibleUtils
 * statics, where fragments and adapters read them instead of receiving arguments. Only after that
 * is the first LibraryFragment put in the container, so the first list binds against filled maps.
 * Later screens call switchFragment to replace what the container shows.
 */
package com.syvevan.mpcatholicbible;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.database.DataBaseHelper;
import com.syvevan.mpcatholicbible.fragments.LibraryFragment;
import com.syvevan.mpcatholicbible.models.CategoryContentModel;
import com.syvevan.mpcatholicbible.models.CategoryModel;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Sets up the database, the saved favourites and played entries and the library catalogue, then
 * shows the library list. Every other screen of the library is a fragment in its container.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
        CatholicBibleUtils.setDataBaseHelper(dataBaseHelper);
        // This runs on every onCreate, including a recreation, so the cached maps are replaced
        // each time by a fresh read from the database.
        CatholicBibleUtils.setFavouriteMap(dataBaseHelper.getFavouriteList(this));
        CatholicBibleUtils.setPlayedSongMap(dataBaseHelper.getPlayedSongList(this));
        CatholicBibleUtils.setLibraryMap(readLibraryMap());

        // After a recreation the fragment manager restores the shown fragment by itself; adding
        // another here would put a second LibraryFragment over it.
        if (savedInstanceState == null) {
            switchFragment(new LibraryFragment(), false, "LibraryFragment");
        }
    }

    /**
     * Replaces the shown fragment. With addToBackStack, back returns to the one before.
     */
    public void switchFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            // The back stack entry gets no name, so it can only be popped in order, as back does.
            transaction.addToBackStack(null);
        }
        // commit only schedules the change; it takes effect when the main looper next runs, which
        // is why the test driver idles after every tap.
        transaction.commit();
    }

    /**
     * Reads assets/catalogue.json: library title to its categories, each a title and its items.
     * An item with "items" is a folder; a playable item gets an empty list.
     */
    private Map<String, List<CategoryModel>> readLibraryMap() {
        Map<String, List<CategoryModel>> libraryMap = new HashMap<>();
        try {
            InputStream inputStream = getAssets().open("catalogue.json");
            // The \A delimiter matches only the start of input, so next() returns the whole stream
            // as one token.
            JSONObject catalogue = new JSONObject(new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());
            inputStream.close();

            Iterator<String> libraryNames = catalogue.keys();
            while (libraryNames.hasNext()) {
                String libraryName = libraryNames.next();
                JSONArray categories = catalogue.getJSONArray(libraryName);
                List<CategoryModel> categoryList = new ArrayList<>();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    // Each category needs "title" and "items", or getString and getJSONArray
                    // throw. Example: a category titled Genesis with three entries becomes one
                    // CategoryModel holding three content models.
                    categoryList.add(new CategoryModel(category.getString("title"), readContentList(category.getJSONArray("items"))));
                }
                libraryMap.put(libraryName, categoryList);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return libraryMap;
    }

    /**
     * Turns one category's items into models. Every item needs "title", "url" and "version", even
     * a folder, or getString throws and the catalogue read stops at the catch in readLibraryMap. A
     * folder's inner entries need the same three keys.
     */
    private List<CategoryContentModel> readContentList(JSONArray items) throws JSONException {
        List<CategoryContentModel> contentList = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            List<SubCategoryContentModel> subCategoryList = new ArrayList<>();
            JSONArray subItems = item.optJSONArray("items");
            // The null check sits in the loop condition, so an item without "items" runs zero
            // times and keeps the empty list that marks it playable. Example: a folder with two
            // inner entries gets a list of two, which the category screen shows as "2 Files".
            for (int j = 0; subItems != null && j < subItems.length(); j++) {
                JSONObject subItem = subItems.getJSONObject(j);
                subCategoryList.add(new SubCategoryContentModel(subItem.getString("title"), subItem.getString("url"), subItem.getString("version")));
            }
            contentList.add(new CategoryContentModel(item.getString("title"), item.getString("url"), subCategoryList, item.getString("version")));
        }
        return contentList;
    }
}
