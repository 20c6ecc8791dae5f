/*
 * Stores two lists in a local SQLite database: favourite items (category, title, url) and played
 * items (category, sub-category, sub-category child, title). It keeps in-memory maps held by
 * CatholicBibleUtils in step with each successful insert and delete. Every apostrophe in the
 * encoded text fields is replaced by "/-/" before writing and restored after reading. Stored rows
 * and lookup queries therefore use the encoded form, while models and map keys use the plain form.
 * Inserts first query for an identical row and skip the insert when one exists. The two get
 * methods rebuild whole maps from the tables, grouped by decoded category, which is the same shape
 * the shared maps are patched into.
 */
package com.syvevan.mpcatholicbible.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.models.FavouriteModel;
import com.syvevan.mpcatholicbible.models.PlayedModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables are not created by the constructor; the framework runs onCreate on the first
 * getWritableDatabase or getReadableDatabase call against a device with no database yet.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on an existing database, which drops
     * and recreates both tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CatholicBible";

    /**
     * The schema has no unique constraint, so duplicate favourites are kept out only by the check
     * in insertFavouriteSong.
     */
    private static final String TABLE_FAVOURITE = "TableFavouriteBook";
    private static final String KEY_FAVOURITE_ID = "Id";
    private static final String KEY_FAVOURITE_CATEGORY = "FavouriteCategory";
    private static final String KEY_FAVOURITE_TITLE = "FavouriteName";
    private static final String KEY_FAVOURITE_URL = "FavouriteUrl";


    private static final String TABLE_PLAYED = "TablePlayedSong";
    private static final String KEY_PLAYED_ID = "Id";
    private static final String KEY_PLAYED_CATEGORY = "PlayedCategory";
    private static final String KEY_PLAYED_SUBCATEGORY = "PlayedSubCategory";
    private static final String KEY_PLAYED_SUBCATEGORY_CHILD = "PlayedSubCategoryChild";
    private static final String KEY_PLAYED_TITLE = "PlayedTitle";

    /**
     * Column order here fixes the cursor indexes read later: 0 Id, 1 category, 2 name, 3 url for
     * favourites, and 0 to 4 for played rows. Adding or reordering columns must update those
     * reads. INTEGER PRIMARY KEY makes Id the rowid, so the value db.insert returns is the new Id.
     */
    private static final String CREATE_FAVOURITE_TABLE = "CREATE TABLE " + TABLE_FAVOURITE + "(" + KEY_FAVOURITE_ID + " INTEGER PRIMARY KEY," + KEY_FAVOURITE_CATEGORY + " TEXT," + KEY_FAVOURITE_TITLE + " TEXT," + KEY_FAVOURITE_URL + " TEXT" + ")";
    private static final String CREATE_PLAYED_TABLE = "CREATE TABLE " + TABLE_PLAYED + "(" + KEY_PLAYED_ID + " INTEGER PRIMARY KEY," + KEY_PLAYED_CATEGORY + " TEXT,"
            + KEY_PLAYED_SUBCATEGORY + " TEXT," + KEY_PLAYED_SUBCATEGORY_CHILD + " TEXT,"
            + KEY_PLAYED_TITLE + " TEXT" + ")";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        CatholicBibleUtils.v("DataBaseHelper OnCreate Called");
        db.execSQL(CREATE_FAVOURITE_TABLE);

        db.execSQL(CREATE_PLAYED_TABLE);

    }

    /**
     * Every stored favourite and played row is lost here, because nothing is copied across before
     * the drop.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYED);
        // Create tables again
        onCreate(db);
    }

    /**
     * Returns the new row Id, or 0 when a row with the same encoded category and title already
     * exists; the url plays no part in that check. db.insert returns -1 on failure, which also
     * skips the cache update. Example: category "Saint's Day" is stored as "Saint/-/s Day", and
     * the duplicate query searches for that same encoded text.
     */
    public long insertFavouriteSong(String category, String name, String url) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // category and name are reassigned to their encoded form so the duplicate query built
        // below uses the stored spelling, not the caller's.
        if (category.contains("'")) {
            category = category.replace("'", "/-/");
            values.put(KEY_FAVOURITE_CATEGORY, category);
        } else {
            values.put(KEY_FAVOURITE_CATEGORY, category);
        }

        if (name.contains("'")) {
            name = name.replace("'", "/-/");
            values.put(KEY_FAVOURITE_TITLE, name);
        } else {
            values.put(KEY_FAVOURITE_TITLE, name);
        }

        // The url is stored exactly as given; it is neither encoded here nor decoded on read.
        values.put(KEY_FAVOURITE_URL, url);
        // Comparing encoded values lets this match rows written by earlier calls, since they were
        // encoded the same way.
        String selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE + " WHERE " + KEY_FAVOURITE_CATEGORY + " = '" + category + "'" + " AND " + KEY_FAVOURITE_TITLE + " = '" + name + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        long insertCount = 0;
        if (c.getCount() > 0) {
            c.close();
            return insertCount;
        } else {
            c.close();

            insertCount = db.insert(TABLE_FAVOURITE, null, values);
            if (insertCount > 0) {

                CatholicBibleUtils.v("TABLE_FAVOURITE added sucessfully.");

                // Decoding restores the caller's original text so the new model and its map key
                // equal what getFavouriteList would build from this row.
                if (category.contains("/-/")) {
                    category = category.replace("/-/", "'");
                }
                if (name.contains("/-/")) {
                    name = name.replace("/-/", "'");
                }

                // The long row id is narrowed to int for the model.
                FavouriteModel favouriteModel = new FavouriteModel((int) insertCount, category, name, url);
                // The shared map is patched in place instead of reloaded, so it keeps matching the
                // table after this insert. A missing category gets a new one-element list.
                Map<String, List<FavouriteModel>> favouriteList = CatholicBibleUtils.getFavouriteMap();
                if (favouriteList != null && favouriteList.size() > 0) {
                    if (favouriteList.containsKey(category)) {
                        List<FavouriteModel> arrFavourite = favouriteList.get(category);
                        arrFavourite.add(favouriteModel);
                    } else {
                        List<FavouriteModel> arrFavourite = new ArrayList<>();
                        arrFavourite.add(favouriteModel);
                        favouriteList.put(category, arrFavourite);
                    }
                } else {
                    List<FavouriteModel> arrFavourite = new ArrayList<>();
                    arrFavourite.add(favouriteModel);
                    favouriteList.put(category, arrFavourite);
                }
            }
        }

        return insertCount;
    }

    /**
     * Deletes every row whose encoded category and title both match and returns how many rows
     * went. The cached list, by contrast, loses only the first model with that title.
     */
    public int deleteFavoriteSong(String category, String title) {

        SQLiteDatabase db = this.getWritableDatabase();

        if (title.contains("'")) {
            title = title.replace("'", "/-/");
        }

        if (category.contains("'")) {
            category = category.replace("'", "/-/");
        }

        // delete favourite record by category and title
        String deleteQuery = "FavouriteCategory = ? AND FavouriteName = ? ";
        // The arguments must be encoded exactly as insertFavouriteSong stored them, or the delete
        // matches no rows and returns 0.
        String[] whereArgs = new String[]{category, title};
        int deletedRow = db.delete(TABLE_FAVOURITE, deleteQuery, whereArgs);
        CatholicBibleUtils.v("Deleted No of Phrase : " + deletedRow);

        // The cache is touched only when the table really lost a row, so a miss leaves both in
        // agreement.
        if (deletedRow > 0) {

            Map<String, List<FavouriteModel>> favouriteList = CatholicBibleUtils.getFavouriteMap();

            // Decoded again because the shared map is keyed and filled with plain text.
            if (category.contains("/-/")) {
                category = category.replace("/-/", "'");
            }
            if (title.contains("/-/")) {
                title = title.replace("/-/", "'");
            }

            if (favouriteList != null && favouriteList.size() > 0) {
                if (favouriteList.containsKey(category)) {

                    List<FavouriteModel> arrFavourite = favouriteList.get(category);
                    if (arrFavourite != null) {
                        // The remove inside the for-each is followed at once by break, so the
                        // iterator never advances after the list has changed.
                        for (FavouriteModel favouriteModel : arrFavourite) {
                            if (title.equals(favouriteModel.getFavouriteTitle())) {
                                arrFavourite.remove(favouriteModel);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return deletedRow;
    }

    /**
     * Reads the whole favourites table into a new map keyed by decoded category, each list in
     * cursor order. An empty table gives an empty map, not null.
     */
    public Map<String, List<FavouriteModel>> getFavouriteList(Context context) {

        Map<String, List<FavouriteModel>> favouriteList = new HashMap<String, List<FavouriteModel>>();
        String selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE;
        CatholicBibleUtils.v("getFavouriteList Query : " + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        FavouriteModel favouriteModel = null;

        if (cursor.moveToFirst()) {
            do {
                // Indexes follow the column order of CREATE_FAVOURITE_TABLE: Id, category, name,
                // url.
                int id = cursor.getInt(0);
                String category = cursor.getString(1);
                String name = cursor.getString(2);
                String url = cursor.getString(3);

                // Decoding here mirrors the encoding done on insert, turning "Saint/-/s Day" back
                // into "Saint's Day".
                if (category.contains("/-/")) {
                    category = category.replace("/-/", "'");
                }
                if (name.contains("/-/")) {
                    name = name.replace("/-/", "'");
                }

                favouriteModel = new FavouriteModel(id, category, name, url);

                if (favouriteList.containsKey(category)) {
                    List<FavouriteModel> arrFavourite = favouriteList.get(category);
                    arrFavourite.add(favouriteModel);
                } else {
                    List<FavouriteModel> arrFavourite = new ArrayList<>();
                    arrFavourite.add(favouriteModel);
                    favouriteList.put(category, arrFavourite);
                }


            } while (cursor.moveToNext());
        }
        cursor.close();

        return favouriteList;
    }

    /**
     * Follows the same flow as insertFavouriteSong over four text fields. All four are encoded,
     * and the duplicate check needs all four to match. It returns the new Id, 0 for a duplicate,
     * or -1 when insert fails.
     */
    public long insertPlayedSong(String category, String subCategory, String subCategoryChild, String title) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Each field is reassigned to its encoded form because the duplicate query below is built
        // from these same variables.
        if (category.contains("'")) {
            category = category.replace("'", "/-/");
            values.put(KEY_PLAYED_CATEGORY, category);
        } else {
            values.put(KEY_PLAYED_CATEGORY, category);
        }

        if (subCategory.contains("'")) {
            subCategory = subCategory.replace("'", "/-/");
            values.put(KEY_PLAYED_SUBCATEGORY, subCategory);
        } else {
            values.put(KEY_PLAYED_SUBCATEGORY, subCategory);
        }

        if (subCategoryChild.contains("'")) {
            subCategoryChild = subCategoryChild.replace("'", "/-/");
            values.put(KEY_PLAYED_SUBCATEGORY_CHILD, subCategoryChild);
        } else {
            values.put(KEY_PLAYED_SUBCATEGORY_CHILD, subCategoryChild);
        }

        if (title.contains("'")) {
            title = title.replace("'", "/-/");
            values.put(KEY_PLAYED_TITLE, title);
        } else {
            values.put(KEY_PLAYED_TITLE, title);
        }

        // Two played rows differing only in sub-category or child are distinct, so each is
        // inserted.
        String selectQuery = "SELECT  * FROM " + TABLE_PLAYED + " WHERE " + KEY_PLAYED_CATEGORY + " = '" + category + "'" + " AND "
                + KEY_PLAYED_SUBCATEGORY + " = '" + subCategory + "'" + " AND "
                + KEY_PLAYED_SUBCATEGORY_CHILD + " = '" + subCategoryChild + "'" + " AND "
                + KEY_PLAYED_TITLE + " = '" + title + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        long insertCount = 0;
        if (c.getCount() > 0) {
            c.close();
            return insertCount;
        } else {
            c.close();
            insertCount = db.insert(TABLE_PLAYED, null, values);
            if (insertCount > 0) {
                CatholicBibleUtils.v("TABLE_PLAYED added sucessfully.");

                // All four fields are decoded before building the model, so its values match those
                // getPlayedSongList would return for this row.
                if (category.contains("/-/")) {
                    category = category.replace("/-/", "'");
                }

                if (subCategory.contains("/-/")) {
                    subCategory = subCategory.replace("/-/", "'");
                }

                if (subCategoryChild.contains("/-/")) {
                    subCategoryChild = subCategoryChild.replace("/-/", "'");
                }

                if (title.contains("/-/")) {
                    title = title.replace("/-/", "'");
                }

                PlayedModel playedModel = new PlayedModel((int) insertCount, category, subCategory, subCategoryChild, title);
                // Played items are grouped by category only; sub-category and child stay inside
                // each PlayedModel, so one list can mix several sub-categories.
                Map<String, List<PlayedModel>> playedList = CatholicBibleUtils.getPlayedSongMap();
                if (playedList != null && playedList.size() > 0) {
                    if (playedList.containsKey(category)) {
                        List<PlayedModel> arrPlayed = playedList.get(category);
                        arrPlayed.add(playedModel);
                    } else {
                        List<PlayedModel> arrPlayed = new ArrayList<>();
                        arrPlayed.add(playedModel);
                        playedList.put(category, arrPlayed);
                    }
                } else {
                    List<PlayedModel> arrPlayed = new ArrayList<>();
                    arrPlayed.add(playedModel);
                    playedList.put(category, arrPlayed);
                }
            }
        }

        return insertCount;
    }

    /**
     * Rebuilds a fresh map of all played rows keyed by decoded category, in cursor order. An empty
     * table yields an empty map.
     */
    public Map<String, List<PlayedModel>> getPlayedSongList(Context context) {
        Map<String, List<PlayedModel>> playedSongList = new HashMap<String, List<PlayedModel>>();
        String selectQuery = "SELECT  * FROM " + TABLE_PLAYED;
        CatholicBibleUtils.v("getFavouriteList Query : " + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        PlayedModel playedSong = null;

        if (cursor.moveToFirst()) {
            do {
                // Indexes follow CREATE_PLAYED_TABLE: 0 Id, 1 category, 2 sub-category, 3 child, 4
                // title.
                int id = cursor.getInt(0);
                String category = cursor.getString(1);
                String subCategory = cursor.getString(2);
                String subCategoryChild = cursor.getString(3);
                String title = cursor.getString(4);

                // Each text column is decoded on its own, reversing the per-field encoding done in
                // insertPlayedSong.
                if (category.contains("/-/")) {
                    category = category.replace("/-/", "'");
                }

                if (subCategory.contains("/-/")) {
                    subCategory = subCategory.replace("/-/", "'");
                }

                if (subCategoryChild.contains("/-/")) {
                    subCategoryChild = subCategoryChild.replace("/-/", "'");
                }

                if (title.contains("/-/")) {
                    title = title.replace("/-/", "'");
                }

                playedSong = new PlayedModel(id, category, subCategory, subCategoryChild, title);

                // Grouping is by decoded category, the same key insertPlayedSong uses when it
                // patches the shared played map.
                if (playedSongList.containsKey(category)) {
                    List<PlayedModel> arrPlayed = playedSongList.get(category);
                    arrPlayed.add(playedSong);
                } else {
                    List<PlayedModel> arrPlayed = new ArrayList<>();
                    arrPlayed.add(playedSong);
                    playedSongList.put(category, arrPlayed);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return playedSongList;
    }
}
