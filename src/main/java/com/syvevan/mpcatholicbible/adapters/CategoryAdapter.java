/*
 * Builds one list row per category, showing its title, an "N Files" count and either a red or a
 * blue dot. getView first sums the sub-category entries under every content of the category. That
 * sum picks one of three paths: the favourite row, a flat category, or a nested category. Each
 * path compares a count of played entries against an item count. The played entries come from
 * CatholicBibleUtils.getPlayedSongMap(), keyed by CategoryFragment.getTitle(), so every row reads
 * the same shared static state.
 */
package com.syvevan.mpcatholicbible.adapters;

import android.content.Context;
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
import com.syvevan.mpcatholicbible.models.CategoryModel;
import com.syvevan.mpcatholicbible.models.FavouriteModel;
import com.syvevan.mpcatholicbible.models.PlayedModel;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {
	
	/**
	 * Kept exactly as passed in; getView reads it by position on every bind.
	 */
	private List<CategoryModel> mCategoryList = null;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CategoryAdapter(List<CategoryModel> categoryList, Context context) {
		mCategoryList = categoryList;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() { return mCategoryList.size(); }

	@Override
	public CategoryModel getItem(int position) { return mCategoryList.get(position); }

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the ViewHolder
		// stored in the tag is reused and rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_category_row, null);
			
			holder.mCategoryTitleTV = (TextView) convertView.findViewById(R.id.name_textview);
			holder.mCategoryCountTV = (TextView) convertView.findViewById(R.id.count_textview);
			holder.mBlueDotIV = (ImageView) convertView.findViewById(R.id.blue_dot_imageview);
			holder.mRedDotIV = (ImageView) convertView.findViewById(R.id.red_dot_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (mCategoryList != null) {
			CategoryModel categoryModel = mCategoryList.get(position);
			List<CategoryContentModel> categoryContentModelList = mCategoryList.get(position).getCategoryContentModelList();
			
			// Total number of sub-category entries over all contents; for example, contents with
			// 3, null and 2 sub-categories give size 5.
			int size =0;
			if (categoryContentModelList != null) {
				for (CategoryContentModel model : categoryContentModelList) {
					List<SubCategoryContentModel> subCategoryContentModelList = model.getSubCategoryList();
					if (subCategoryContentModelList != null) {
						size = size + subCategoryContentModelList.size();
					}
				}
			}

			String categoryTitle = categoryModel.getCategoryTitle();
			holder.mCategoryTitleTV.setText(categoryTitle);
			
			Map<String, List<PlayedModel>> playedSongMap = CatholicBibleUtils.getPlayedSongMap();
			List<PlayedModel> playedModelList = null;
			if (playedSongMap != null) {
				playedModelList = playedSongMap.get(CategoryFragment.getTitle());
			}
			// A size of 0 means no content has nested sub-categories, so the row is either the
			// favourite row or a flat category.
			if (size == 0) {
				
				// The favourite row is recognised by a case-insensitive match against the
				// favourite string resource.
				if (categoryTitle.equalsIgnoreCase(mContext.getString(R.string.favourite))) {
					
					List<Boolean> isPlayedList = new ArrayList<Boolean>();
					Map<String, List<FavouriteModel>> favouriteMap = CatholicBibleUtils.getFavouriteMap();
					List<FavouriteModel> favouriteCategoryList = new ArrayList<FavouriteModel>();
					if (favouriteMap != null && favouriteMap.size() > 0) {
						if (favouriteMap.containsKey(CategoryFragment.getTitle())) {
							favouriteCategoryList = favouriteMap.get(CategoryFragment.getTitle());
						}
					}
					if (playedModelList != null) {
						for (PlayedModel playedModel : playedModelList) {
							String category = playedModel.getPlayedCategory();
							String subCategory = playedModel.getPlayedSubCategory();
							// Counts played entries of the current category whose sub-category is
							// "NA"; each match adds one, including duplicates.
							if (category.equalsIgnoreCase(CategoryFragment.getTitle()) && subCategory.equalsIgnoreCase("NA")) {
								isPlayedList.add(true);
							}
						}
						// Red only when at least one match exists and the match count equals the
						// number of favourites under the current title; for example, 3 favourites
						// and 3 matches give red, while 0 and 0 give blue.
						if (isPlayedList.size() > 0 && isPlayedList.size() == favouriteCategoryList.size()) {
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
					
					List<Boolean> isPlayedList = new ArrayList<Boolean>();
					if (playedModelList != null && categoryContentModelList != null) {
						for (PlayedModel playedModel : playedModelList) {
							String subCategory = playedModel.getPlayedSubCategory();
							// Counts played entries whose sub-category equals this row's title.
							if (subCategory.equalsIgnoreCase(categoryTitle)) isPlayedList.add(true);
						}
						// Red when that count equals the number of contents; there is no zero
						// guard here, so an empty content list with no matches gives 0 == 0 and
						// shows red.
						if (isPlayedList.size() == categoryContentModelList.size()) {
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
					// For flat categories the count label shows the number of contents instead of
					// 0. A null content list counts as none.
					size = categoryContentModelList != null ? categoryContentModelList.size() : 0;
				}
			} else {

				// Nested case: for each content title, counts played entries whose sub-category
				// child matches it; one played entry can add more than once if titles repeat.
				List<CategoryContentModel> contentModelList = categoryModel.getCategoryContentModelList();
				List<Boolean> isPlayedList = new ArrayList<Boolean>();
				if (contentModelList != null) {
					for (CategoryContentModel contentModel : contentModelList) {
						String contentTitle = contentModel.getContentTitle();
						if (playedModelList != null) {
							for (PlayedModel playedModel : playedModelList) {
								String subCategory = playedModel.getPlayedSubCategoryChild();
								if (subCategory.equalsIgnoreCase(contentTitle)) isPlayedList.add(true);
							}
						}						
					}
				}
				// For example, with size 5, five matching played entries show red and four show
				// blue.
				if (isPlayedList.size() == size) {
					holder.mRedDotIV.setVisibility(View.VISIBLE);
					holder.mBlueDotIV.setVisibility(View.GONE);
				} else {
					holder.mRedDotIV.setVisibility(View.GONE);
					holder.mBlueDotIV.setVisibility(View.VISIBLE);
				}
			}
			CatholicBibleUtils.v("Category Name : " + categoryTitle + " \t Size : " + size);
			// The favourite row hides its count label; every other row shows the computed size.
			if (categoryTitle.equalsIgnoreCase(mContext.getString(R.string.favourite))) {
				holder.mCategoryCountTV.setVisibility(View.GONE);
			} else {
				holder.mCategoryCountTV.setText(size + " Files");
				holder.mCategoryCountTV.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView mCategoryTitleTV;
		TextView mCategoryCountTV;
		ImageView mBlueDotIV, mRedDotIV ;
	}
}
