/*
 * Binds a list of library titles to rows of the shared category row layout. It reuses rows through
 * a ViewHolder stored in the view's tag and keeps the caller's list as given.
 */
package com.syvevan.mpcatholicbible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.R;

import java.util.List;

/**
 * Adapter for the library rows: one title each, with the arrow that leads to its categories.
 */
public class LibraryAdapter extends BaseAdapter {

	private List<String> mLibraryNameList = null;
	private LayoutInflater mInflater;

	public LibraryAdapter(List<String> libraryNameList, Context context) {
		mLibraryNameList = libraryNameList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() { return mLibraryNameList.size(); }

	@Override
	public String getItem(int position) { return mLibraryNameList.get(position); }

	/**
	 * Every row reports id 0, so ids can't tell rows apart; callers go by position or getItem.
	 */
	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated with a null parent, so the list gives it default layout
			// parameters instead of the layout root's own.
			convertView = mInflater.inflate(R.layout.custom_category_row, null);

			holder.mLibraryTitleTV = (TextView) convertView.findViewById(R.id.name_textview);
			// A library row has no count, favourite or played dot.
			convertView.findViewById(R.id.count_textview).setVisibility(View.GONE);
			convertView.findViewById(R.id.blue_dot_imageview).setVisibility(View.GONE);
			// Visibility is set only when a row is first inflated. That is enough because every
			// row of this adapter hides and shows the same views.
			convertView.findViewById(R.id.next_imageview).setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mLibraryTitleTV.setText(mLibraryNameList.get(position));
		return convertView;
	}

	public class ViewHolder {
		TextView mLibraryTitleTV;
	}
}
