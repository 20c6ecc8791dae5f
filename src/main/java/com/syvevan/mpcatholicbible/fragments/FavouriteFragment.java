package com.syvevan.mpcatholicbible.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.PlayerActivity;
import com.syvevan.mpcatholicbible.R;
import com.syvevan.mpcatholicbible.adapters.FavouriteAdapter;
import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.models.FavouriteModel;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for showing favourite list
 */
public class FavouriteFragment extends Fragment {

    private static String mTitle = null;

    // Instance field of FavouriteAdapter for using different method
    private FavouriteAdapter mAdapter = null;

    /**
     * This method is used for initializing all the necessary resources
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);

        // initializing control and variables
        initControl(rootView);

        return rootView;
    }

    /**
     * This method is used for initializing all UI controllers
     */
    private void initControl(View rootView){

        TextView titleTV = (TextView) rootView.findViewById(R.id.title_textview);
        // This screen always shows the fixed favourite title.
        titleTV.setText(getString(R.string.favourite));

        // disable share button on favourite fragment
        ImageView shareIV = (ImageView) rootView.findViewById(R.id.share_imageview);
        shareIV.setVisibility(View.GONE);

        // disable about button on favourite fragment
        ImageView aboutIV = (ImageView) rootView.findViewById(R.id.about_imageview);
        aboutIV.setVisibility(View.GONE);

        // Reads the list stored just before this fragment was opened. A null list yields an empty
        // screen.
        List<FavouriteModel> favouriteList = CatholicBibleUtils.getFavouriteList();
        final List<SubCategoryContentModel> subCategoryContentList = new ArrayList<>();
        if(favouriteList != null){
            for(FavouriteModel model : favouriteList){
                // Each favourite becomes a SubCategoryContentModel so the player gets the same
                // type as the other lists. The third argument is left empty.
                SubCategoryContentModel contentModel = new SubCategoryContentModel (
                        model.getFavouriteTitle(), model.getFavouriteUrl(), "");
                subCategoryContentList.add(contentModel);
            }
        }

        // init layout for library
        ListView libraryLV = (ListView) rootView.findViewById(R.id.library_listview);

        // Create an instance  of FavouriteAdapter
        mAdapter = new FavouriteAdapter(subCategoryContentList,
                getActivity().getApplicationContext(), getActivity());

        // set data to list adapter
        libraryLV.setAdapter(mAdapter);

        // set list item click listener
        libraryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // check for internet connection
                if(CatholicBibleUtils.isConnectedToInternet(getActivity())){

                    CatholicBibleUtils.v("Selected Category Position : " + position);

                    // set title as null
                    SubCategoryFragment.setTitle(null);
                    // Both sub-category titles are cleared before playback starts from favourites.
                    SubCategoryChildFragment.setTitle(null);

                    // set song list and song position
                    PlayerActivity.SONG_NUMBER = position;
                    // The index and list reach PlayerActivity through static fields, so both are
                    // set before startActivity. The position maps directly, since the adapter
                    // shows this same list.
                    PlayerActivity.mSubCategorySongList = subCategoryContentList;

                    // change current activity
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    startActivity(intent);
                }
                else{

                    // if there is no connection, throw alert dialog
                    String errorMsg = getResources().getString(R.string.internet_message);
                    CatholicBibleUtils.showAlertDialog(getActivity(), errorMsg, false);
                }
            }
        });
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the adapter's list each time the fragment resumes. It is skipped when the view
        // was never created and no adapter exists.
        CatholicBibleUtils.v("SubCategoryChildFragment Fragment onResume Called");

        // check for null value
        if(mAdapter != null){

            // notify adapter for subcategory content list
            mAdapter.setSubCategoryContentList();
        }
    }
}
