/*
 * Lists favourite items as rows in the shared category row layout, with the next arrow, count
 * label and favourite icon hidden. setSubCategoryContentList rebuilds the backing list from
 * CatholicBibleUtils.getFavouriteList(), wrapping each favourite's title and URL in a
 * SubCategoryContentModel, and then refreshes the list. Each row shows a red dot when the played
 * map holds a matching entry for the current CategoryFragment title, and a blue dot otherwise.
 */
package com.syvevan.mpcatholicbible.adapters;

import android.content.Context;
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

public class FavouriteAdapter extends BaseAdapter {
	
	/**
	 * Replaced as a whole by setSubCategoryContentList; getCount and getView read it by position.
	 */
	private List<SubCategoryContentModel> mSubCategoryContentList = null;
	private LayoutInflater mInflater;
	private Context mContext;
	private FragmentActivity mActivity;
	
	public FavouriteAdapter(List<SubCategoryContentModel> subCategoryList, Context context, FragmentActivity activity) {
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
		// Inflates a row only when none is recycled; the holder in the view tag avoids repeated
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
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
			// A null entry leaves the row's views unbound.
			if (subCategoryModel != null) {
				String favouriteTitle = subCategoryModel.getSubCategoryTitle();
				
				holder.mSubContentTitleTV.setText(favouriteTitle);
				holder.mNextIV.setVisibility(View.GONE);
				holder.mCountTV.setVisibility(View.GONE);
				holder.mFavoriteIV.setVisibility(View.GONE);
				
				Map<String, List<PlayedModel>> playedSongMap = CatholicBibleUtils.getPlayedSongMap();
				List<PlayedModel> playedModelList = null;
				if (playedSongMap != null) {
					playedModelList = playedSongMap.get(CategoryFragment.getTitle());
				}
				if (playedModelList != null) {
					boolean isPlayed = false;
					// A row counts as played only if the category, title, sub-category and
					// sub-category child all match case-insensitively, with both sub-category
					// fields equal to "NA". The loop stops at the first match.
					for (PlayedModel playedModel : playedModelList) {
						String playedTitle = playedModel.getPlayedTitle();
						String playedSubCategory = playedModel.getPlayedSubCategory();
						String playedSubCategoryChild = playedModel.getPlayedSubCategoryChild();
						String category = playedModel.getPlayedCategory();
						String title = CategoryFragment.getTitle();
						if (title.equalsIgnoreCase(category) && playedTitle.equalsIgnoreCase(favouriteTitle) && playedSubCategory.equalsIgnoreCase("NA") && playedSubCategoryChild.equalsIgnoreCase("NA")) {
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
			}
		}
		return convertView;
	}
	
	public class ViewHolder {
		TextView mSubContentTitleTV;
		TextView mCountTV;
		ImageView mNextIV, mFavoriteIV;
		ImageView mBlueDotIV, mRedDotIV;
	}
	
	/**
	 * Rebuilds the list from the favourites held by CatholicBibleUtils. A null favourite list
	 * yields an empty list, so getCount returns 0.
	 */
	public void setSubCategoryContentList() {
		List<FavouriteModel> favouriteModelList = CatholicBibleUtils.getFavouriteList();
		List<SubCategoryContentModel> subCategoryList = new ArrayList<SubCategoryContentModel>();
		if (favouriteModelList != null) {
			for (FavouriteModel favouriteModel : favouriteModelList) {
				// The third constructor argument is passed as an empty string.
				SubCategoryContentModel subCategoryContentModel = new SubCategoryContentModel(favouriteModel.getFavouriteTitle(), 
						favouriteModel.getFavouriteUrl(), "");
				subCategoryList.add(subCategoryContentModel);
			}
		}
		mSubCategoryContentList = subCategoryList;
		// Makes the list redraw with the new entries.
		notifyDataSetChanged();
	}
}
