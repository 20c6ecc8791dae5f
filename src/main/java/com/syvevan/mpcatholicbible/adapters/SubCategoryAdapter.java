/*
 * Builds one row per content of the current category. A content with nested sub-categories shows a
 * next arrow, an "N Files" count and a red dot when all of its children are played. A leaf content
 * shows a favourite icon, which is filled when the favourite map holds a matching title and URL
 * under CategoryFragment.getTitle(), and a red dot when any played title matches. The version
 * field sets the text colour. Together with the stored "InAppPurchaseStatus" flag, it also decides
 * whether tapping the favourite icon inserts the item through
 * CatholicBibleUtils.getDataBaseHelper() and refreshes the list.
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
import com.syvevan.mpcatholicbible.models.CategoryContentModel;
import com.syvevan.mpcatholicbible.models.FavouriteModel;
import com.syvevan.mpcatholicbible.models.PlayedModel;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubCategoryAdapter extends BaseAdapter {
	
	private List<CategoryContentModel> mCategoryContentList = null;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Used only inside the click listener, to show the confirmation dialog and read its message.
	 */
	private FragmentActivity mActivity;
	
	public SubCategoryAdapter(List<CategoryContentModel> subCategoryList, Context context, FragmentActivity activity) {
		mCategoryContentList = subCategoryList;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mActivity = activity;
	}

	@Override
	public int getCount() { return mCategoryContentList.size(); }

	@Override
	public CategoryContentModel getItem(int position) { return mCategoryContentList.get(position); }

	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Inflates a row only when none is recycled, caching the child views in the tag's
		// ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_category_row, null);
			
			holder.mCategoryTitleTV = (TextView) convertView.findViewById(R.id.name_textview);
			holder.mCategoryCountTV = (TextView) convertView.findViewById(R.id.count_textview);
			holder.mNextIV = (ImageView) convertView.findViewById(R.id.next_imageview);
			holder.mFavoriteIV = (ImageView) convertView.findViewById(R.id.favourite_imageview);
			holder.mBlueDotIV = (ImageView) convertView.findViewById(R.id.blue_dot_imageview);
			holder.mRedDotIV = (ImageView) convertView.findViewById(R.id.red_dot_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (mCategoryContentList != null) {
			CategoryContentModel subCategoryModel = mCategoryContentList.get(position);
			// Stays false when the model at this position is null, so the listener then depends
			// only on the stored flag.
			boolean isInAppPurchaseComplete = false;
			if (subCategoryModel != null) {
				String contentTitle = subCategoryModel.getContentTitle();
				holder.mCategoryTitleTV.setText(contentTitle);
				
				int subContentSize = 0;
				List<SubCategoryContentModel> contentModelList = subCategoryModel.getSubCategoryList();
				// A non-empty sub-category list marks a nested content: the arrow is shown and the
				// favourite icon is hidden.
				if (contentModelList != null && contentModelList.size() > 0) {
					holder.mNextIV.setVisibility(View.VISIBLE);
					holder.mFavoriteIV.setVisibility(View.GONE);
					subContentSize = contentModelList.size();
				} else {
					holder.mNextIV.setVisibility(View.GONE);
					holder.mFavoriteIV.setVisibility(View.VISIBLE);
					// The model is stored on the icon so the click listener can read it back
					// through v.getTag().
					holder.mFavoriteIV.setTag(subCategoryModel);
					
					// Starts empty, so a null title or a missing map key leaves the icon unfilled.
					List<FavouriteModel> favouriteModelList = new ArrayList<FavouriteModel>();
					String categoryName = CategoryFragment.getTitle();
					if (categoryName != null) {
						Map<String, List<FavouriteModel>> favouriteMap = CatholicBibleUtils.getFavouriteMap();
						if (favouriteMap != null && favouriteMap.size() > 0) {
							if (favouriteMap.containsKey(categoryName)) {
								favouriteModelList = favouriteMap.get(categoryName);
							}
						}
					}
					if (favouriteModelList != null) {
						boolean isFavourite = false;
						for (FavouriteModel favouriteModel : favouriteModelList) {
							String title = favouriteModel.getFavouriteTitle();
							String url = favouriteModel.getFavouriteUrl();
							// Both title and URL must match, ignoring case, for the icon to be
							// filled.
							if (subCategoryModel.getContentTitle().equalsIgnoreCase(title) && subCategoryModel.getContentUrl().equalsIgnoreCase(url)) {
								isFavourite = true;
								break;
							}
						}
						if (isFavourite) {
							holder.mFavoriteIV.setImageResource(R.drawable.fill_favorite);
						} else {
							holder.mFavoriteIV.setImageResource(R.drawable.favorite);
						}
					}
				}
				
				// "f" and any value other than "p" unlock the item with black text. "p" uses black
				// text only when the stored purchase flag is set, and #C8C8C8 otherwise.
				String version = subCategoryModel.getVersion();
				if (version.equalsIgnoreCase("f")) {
					isInAppPurchaseComplete = true;
					holder.mCategoryTitleTV.setTextColor(Color.BLACK);
					holder.mCategoryCountTV.setTextColor(Color.BLACK);
				} else if (version.equalsIgnoreCase("p")) {
					isInAppPurchaseComplete = false;
					boolean isInAppPurchase = CatholicBibleUtils.getSelectedItemStatus("InAppPurchaseStatus", mContext);
					if (isInAppPurchase) {
						holder.mCategoryTitleTV.setTextColor(Color.BLACK);
						holder.mCategoryCountTV.setTextColor(Color.BLACK);
					} else {
						holder.mCategoryTitleTV.setTextColor(Color.parseColor("#C8C8C8"));
						holder.mCategoryCountTV.setTextColor(Color.parseColor("#C8C8C8"));
					}
				} else {
					isInAppPurchaseComplete = true;
					holder.mCategoryTitleTV.setTextColor(Color.BLACK);
					holder.mCategoryCountTV.setTextColor(Color.BLACK);
				}
				
				Map<String, List<PlayedModel>> playedSongMap = CatholicBibleUtils.getPlayedSongMap();
				List<PlayedModel> playedModelList = null;
				if (playedSongMap != null) {
					playedModelList = playedSongMap.get(CategoryFragment.getTitle());
				}
				
				// Leaf content: the count label is hidden, and the red dot appears when any played
				// entry's title matches the content title.
				if (subContentSize == 0) {
					
					holder.mCategoryCountTV.setVisibility(View.GONE);
					if (playedModelList != null) {
						boolean isPlayed = false;
						for (PlayedModel playedModel : playedModelList) {
							String title = playedModel.getPlayedTitle();
							if (title.equalsIgnoreCase(contentTitle)) {
								isPlayed = true;
								break;
							}
						}
						if (isPlayed) {
							holder.mRedDotIV.setVisibility(View.VISIBLE);
							holder.mBlueDotIV.setVisibility(View.GONE);
						} else {
							holder.mRedDotIV.setVisibility(View.GONE);
							holder.mBlueDotIV.setVisibility(View.VISIBLE);
						}	
					} else {
						holder.mRedDotIV.setVisibility(View.GONE);
						holder.mBlueDotIV.setVisibility(View.VISIBLE);
					}
				} else {
					
					holder.mCategoryCountTV.setVisibility(View.VISIBLE);
					holder.mCategoryCountTV.setText(subContentSize + " Files");
					
					// Nested content: counts played entries whose sub-category child equals this
					// content title; for example, with 4 sub-categories, 4 matches give red and 3
					// give blue.
					List<Boolean> isPlayedList = new ArrayList<Boolean>();
					if (playedModelList != null) {
						CatholicBibleUtils.v("Content Title : " + contentTitle);
						for (PlayedModel playedModel : playedModelList) {
							String subcategory = playedModel.getPlayedSubCategoryChild();
							if (subcategory.equalsIgnoreCase(contentTitle)) {
								CatholicBibleUtils.v("SubCategory : " + subcategory);
								isPlayedList.add(true);
							}
						}
						
						if (isPlayedList.size() == subContentSize) {
							holder.mRedDotIV.setVisibility(View.VISIBLE);
							holder.mBlueDotIV.setVisibility(View.GONE);
						} else {
							holder.mRedDotIV.setVisibility(View.GONE);
							holder.mBlueDotIV.setVisibility(View.VISIBLE);
						}
					} else {
						holder.mRedDotIV.setVisibility(View.GONE);
						holder.mBlueDotIV.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// The flag is read again here, so a purchased flag enables the listener even for "p"
			// items.
			boolean isInAppPurchaseStatus = CatholicBibleUtils.getSelectedItemStatus("InAppPurchaseStatus", mContext);
			if (isInAppPurchaseStatus || isInAppPurchaseComplete) {
				// Captured in a final local so the anonymous listener updates this row's icon.
				final ViewHolder clickedHolder = holder;
				holder.mFavoriteIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CategoryContentModel contentModel = (CategoryContentModel) v.getTag();
						if (contentModel != null) {
							String title = contentModel.getContentTitle();
							String url = contentModel.getContentUrl();
							// The insert uses the category title current at click time; an id
							// above 0 counts as success, and any other result does nothing.
							long id = CatholicBibleUtils.getDataBaseHelper().insertFavouriteSong(CategoryFragment.getTitle(), title, url);
							if (id > 0) {
								CatholicBibleUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.favorite_song_added_message), false);
								clickedHolder.mFavoriteIV.setImageResource(R.drawable.fill_favorite);
								// Redraws every row, so icons and dots are recomputed from the
								// shared maps.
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
	 * Caches the row's six child views for reuse across binds.
	 */
	public class ViewHolder {
		TextView mCategoryTitleTV;
		TextView mCategoryCountTV;
		ImageView mNextIV, mFavoriteIV;
		ImageView mBlueDotIV, mRedDotIV;
	}
}
