/*
 * Process-wide static state that activities, fragments and adapters share instead of passing
 * arguments. MainActivity sets the database helper, the parsed catalogue and the favourite and
 * played maps at start. Each screen sets one of the hand-over lists just before the next screen
 * reads it. The getters return the stored objects themselves, so a caller that changes one changes
 * what every screen sees. Preference flags go through one private SharedPreferences file.
 */
package com.syvevan.mpcatholicbible.constants;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.syvevan.mpcatholicbible.database.DataBaseHelper;
import com.syvevan.mpcatholicbible.models.CategoryContentModel;
import com.syvevan.mpcatholicbible.models.CategoryModel;
import com.syvevan.mpcatholicbible.models.FavouriteModel;
import com.syvevan.mpcatholicbible.models.PlayedModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state the screens hand to each other, the app's database helper and the maps read
 * from it at start, and the helpers for preferences, connectivity, alerts and logging.
 */
public class CatholicBibleUtils {

    private static final String TAG = "CatholicBible";
    /**
     * Every flag lives in this one file, including InAppPurchaseStatus and AutoPlayNextTrack.
     */
    private static final String PREFERENCES_NAME = "CatholicBiblePreferences";

    /**
     * getDataBaseHelper returns null until MainActivity.onCreate has set this.
     */
    private static DataBaseHelper sDataBaseHelper = null;
    // Library title to its categories, read from the catalogue at start
    private static Map<String, List<CategoryModel>> sLibraryMap = null;
    // Library title to its favourites and played entries. DataBaseHelper puts new entries into
    // these same objects, so they are never null.
    private static Map<String, List<FavouriteModel>> sFavouriteMap = new HashMap<>();
    private static Map<String, List<PlayedModel>> sPlayedSongMap = new HashMap<>();

    /**
     * These hand-over lists stay null until the screen before the reader sets them.
     */
    private static List<FavouriteModel> sFavouriteList = null;
    private static List<CategoryModel> sSelectedLibraryCategoryList = null;
    private static List<CategoryContentModel> sCategoryContentList = null;

    /* To write a verbose log line */

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void setDataBaseHelper(DataBaseHelper dataBaseHelper) {
        sDataBaseHelper = dataBaseHelper;
    }

    public static DataBaseHelper getDataBaseHelper() {
        return sDataBaseHelper;
    }

    public static void setLibraryMap(Map<String, List<CategoryModel>> libraryMap) {
        sLibraryMap = libraryMap;
    }

    public static Map<String, List<CategoryModel>> getLibraryMap() {
        return sLibraryMap;
    }

    public static void setFavouriteMap(Map<String, List<FavouriteModel>> favouriteMap) {
        // Replacing the map drops every cached entry. The tests pass a fresh HashMap here to act
        // like a new process before start() reads the database again.
        sFavouriteMap = favouriteMap;
    }

    public static Map<String, List<FavouriteModel>> getFavouriteMap() {
        return sFavouriteMap;
    }

    public static void setPlayedSongMap(Map<String, List<PlayedModel>> playedSongMap) {
        sPlayedSongMap = playedSongMap;
    }

    public static Map<String, List<PlayedModel>> getPlayedSongMap() {
        return sPlayedSongMap;
    }

    /* The selected library's favourites, handed from CategoryFragment to FavouriteFragment */

    public static void setFavouriteList(List<FavouriteModel> favouriteList) {
        sFavouriteList = favouriteList;
    }

    public static List<FavouriteModel> getFavouriteList() {
        return sFavouriteList;
    }

    /* The selected library's categories, handed from LibraryFragment to CategoryFragment */

    public static void setSelectedLibraryCategoryList(List<CategoryModel> categoryList) {
        sSelectedLibraryCategoryList = categoryList;
    }

    public static List<CategoryModel> getSelectedLibraryCategoryList() {
        return sSelectedLibraryCategoryList;
    }

    /* The selected category's contents, handed from CategoryFragment to SubCategoryFragment */

    public static void setCategoryContentList(List<CategoryContentModel> contentList) {
        sCategoryContentList = contentList;
    }

    public static List<CategoryContentModel> getCategoryContentList() {
        return sCategoryContentList;
    }

    /**
     * Reads a flag saved with savePreferences. A key that was never saved reads as false.
     */
    public static boolean getSelectedItemStatus(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static void savePreferences(String key, boolean value, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory copy at once and writes to disk in the background, so
        // getSelectedItemStatus called right after already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    /* True when the active network is connected */

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, and that counts as offline;
        // the tests use this to play with no connection.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the message with an OK button that closes the alert. Unless isCancelable, back and
     * taps outside leave it open.
     */
    public static void showAlertDialog(Context context, String message, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);
        // With a null listener the OK button only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
