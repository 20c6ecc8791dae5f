/*
 * Binds a folder's playable items to rows and decides, for each row, the favourite icon, the
 * played dot, the title colour and whether the favourite toggle responds. Favourites and played
 * entries are looked up in the CatholicBibleUtils maps under the key CategoryFragment.getTitle()
 * returns, which the tests show to be the library title, such as "Old Testament". That title has
 * to be set before the list binds. A tap on an enabled toggle inserts a favourite through the
 * shared DataBaseHelper and rebinds the whole list.
 */
package com.syvevan.mpcatholicbible.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.R;
import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.fragments.CategoryFragment;
import com.syvevan.mpcatholicbible.models.FavouriteModel;
import com.syvevan.mpcatholicbible.models.PlayedModel;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows for the items of one folder. Every item is playable, so each row gets a favourite toggle
 * and no arrow or count. Text colour and the toggle's click depend on the item version and the
 * stored purchase status, as in SubCategoryAdapter.
 */
public class SubCategoryChildAdapter extends BaseAdapter {

	private List<SubCategoryContentModel> mSubCategoryContentList = null;
	private LayoutInflater mInflater;
	/**
	 * mContext is used only to read the purchase flag from preferences.
	 */
	private Context mContext;
	/**
	 * mActivity hosts the alert and supplies the message text when a favourite is added.
	 */
	private FragmentActivity mActivity;

	public SubCategoryChildAdapter(List<SubCategoryContentModel> subCategoryList, Context context, FragmentActivity activity) {
		mSubCategoryContentList = subCategoryList;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mActivity = activity;
	}

	@Override
	public int getCount() { return mSubCategoryContentList.size(); }

	@Override
	public SubCategoryContentModel getItem(int position) { return mSubCategoryContentList.get(position); }

	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated with a null parent, so the list supplies default layout
			// parameters.
			convertView = mInflater.inflate(R.layout.custom_category_row, null);

			holder.mSubContentTitleTV = (TextView) convertView.findViewById(R.id.name_textview);
			holder.mCountTV = (TextView) convertView.findViewById(R.id.count_textview);
			holder.mNextIV = (ImageView) convertView.findViewById(R.id.next_imageview);
			holder.mFavoriteIV = (ImageView) convertView.findViewById(R.id.favourite_imageview);
			holder.mBlueDotIV = (ImageView) convertView.findViewById(R.id.blue_dot_imageview);
			holder.mRedDotIV = (ImageView) convertView.findViewById(R.id.red_dot_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mSubCategoryContentList != null) {
			SubCategoryContentModel subCategoryModel = mSubCategoryContentList.get(position);
			// It ends true for any version other than "p".
			boolean isInAppPurchaseComplete = false;
			if (subCategoryModel != null) {
				String contentTitle = subCategoryModel.getSubCategoryTitle();
				holder.mSubContentTitleTV.setText(contentTitle);

				holder.mNextIV.setVisibility(View.GONE);
				holder.mCountTV.setVisibility(View.GONE);
				holder.mFavoriteIV.setVisibility(View.VISIBLE);
				// The tag carries this row's model, so the click listener can read which item was
				// tapped.
				holder.mFavoriteIV.setTag(subCategoryModel);

				// The list starts empty, so the loop below runs zero times when the title is null
				// or the library has no favourites yet.
				List<FavouriteModel> favouriteModelList = new ArrayList<FavouriteModel>();
				String categoryName = CategoryFragment.getTitle();
				Map<String, List<FavouriteModel>> favouriteMap = CatholicBibleUtils.getFavouriteMap();
				if (categoryName != null && favouriteMap != null && favouriteMap.containsKey(categoryName)) {
					favouriteModelList = favouriteMap.get(categoryName);
				}
				boolean isFavourite = false;
				for (FavouriteModel favouriteModel : favouriteModelList) {
					// An item is a favourite only if both its title and its url match, ignoring
					// case.
					if (contentTitle.equalsIgnoreCase(favouriteModel.getFavouriteTitle()) && subCategoryModel.getSubCategoryUrl().equalsIgnoreCase(favouriteModel.getFavouriteUrl())) {
						isFavourite = true;
						break;
					}
				}
				if (isFavourite) {
					holder.mFavoriteIV.setImageResource(R.drawable.fill_favorite);
				} else {
					holder.mFavoriteIV.setImageResource(R.drawable.favorite);
				}

				// Version "p" is greyed (#C8C8C8) until the stored purchase status is true. Any
				// other version is black.
				if (subCategoryModel.getVersion().equalsIgnoreCase("p")) {
					// The flag is read again on every bind, so a purchase shows on the next
					// rebind. Example: a "p" item such as Genesis 3 is grey while the flag is
					// false and black once it is true.
					boolean isInAppPurchase = CatholicBibleUtils.getSelectedItemStatus("InAppPurchaseStatus", mContext);
					if (isInAppPurchase) {
						holder.mSubContentTitleTV.setTextColor(Color.BLACK);
					} else {
						holder.mSubContentTitleTV.setTextColor(Color.parseColor("#C8C8C8"));
					}
				} else {
					isInAppPurchaseComplete = true;
					holder.mSubContentTitleTV.setTextColor(Color.BLACK);
				}

				// An item counts as played when any entry of the library has its title, ignoring
				// case.
				Map<String, List<PlayedModel>> playedSongMap = CatholicBibleUtils.getPlayedSongMap();
				boolean isPlayed = false;
				// A null categoryName just finds no entry in the map, so the row stays marked
				// unplayed.
				if (playedSongMap != null && playedSongMap.get(categoryName) != null) {
					for (PlayedModel playedModel : playedSongMap.get(categoryName)) {
						if (playedModel.getPlayedTitle().equalsIgnoreCase(contentTitle)) {
							isPlayed = true;
							break;
						}
					}
				}
				// Exactly one of the two dots is visible on every bound row, which
				// AppDriver.played checks.
				if (isPlayed) {
					holder.mRedDotIV.setVisibility(View.VISIBLE);
					holder.mBlueDotIV.setVisibility(View.GONE);
				} else {
					holder.mRedDotIV.setVisibility(View.GONE);
					holder.mBlueDotIV.setVisibility(View.VISIBLE);
				}
			}

			// The click is enabled if the purchase is stored or the item is not a "p" version.
			boolean isInAppPurchaseStatus = CatholicBibleUtils.getSelectedItemStatus("InAppPurchaseStatus", mContext);
			if (isInAppPurchaseStatus || isInAppPurchaseComplete) {
				// The bound holder is captured so the click can fill this row's icon without
				// looking the row up again.
				final ViewHolder clickedHolder = holder;
				holder.mFavoriteIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The model comes from the tag, which is reset on every bind, so a
						// recycled row's click always acts on the item it now shows, whatever its
						// position was.
						SubCategoryContentModel contentModel = (SubCategoryContentModel) v.getTag();
						if (contentModel != null) {
							// The favourite is stored under the title current at tap time, the
							// same key the lookup above uses.
							long id = CatholicBibleUtils.getDataBaseHelper().insertFavouriteSong(CategoryFragment.getTitle(), contentModel.getSubCategoryTitle(), contentModel.getSubCategoryUrl());
							// Only a new favourite shows the alert, fills the icon and rebinds
							// every row.
							if (id > 0) {
								CatholicBibleUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.favorite_song_added_message), false);
								clickedHolder.mFavoriteIV.setImageResource(R.drawable.fill_favorite);
								// The rebind reads the favourite map again, which now holds the
								// new entry, so the filled icon stays after rows are rebound.
								notifyDataSetChanged();
							}
						}
					}
				});
			} else {
				// Recycled rows must not keep a listener from an unlocked item
				holder.mFavoriteIV.setOnClickListener(null);
			}
		}
		return convertView;
	}

	/**
	 * These views are found once per inflated row and kept in its tag, so rebinding skips
	 * findViewById.
	 */
	public class ViewHolder {
		TextView mSubContentTitleTV;
		TextView mCountTV;
		ImageView mNextIV, mFavoriteIV;
		ImageView mBlueDotIV, mRedDotIV;
	}
}
