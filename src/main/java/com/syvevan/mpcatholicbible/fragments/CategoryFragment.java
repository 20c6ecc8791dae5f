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

import com.syvevan.mpcatholicbible.MainActivity;
import com.syvevan.mpcatholicbible.R;
import com.syvevan.mpcatholicbible.adapters.CategoryAdapter;
import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.models.CategoryContentModel;
import com.syvevan.mpcatholicbible.models.CategoryModel;
import com.syvevan.mpcatholicbible.models.FavouriteModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is used for showing Category List
 */
public class CategoryFragment extends Fragment {

    // This field is used to store the selected library title
    private static String mTitle = null;

    /**
     * This method is used for initializing all the necessary resources
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // init UI
        initControl(rootView);

        return rootView;
    }


    /**
     * This method is used for initializing all UI controllers
     * @param rootView using for getting UI components
     */
    private void initControl(View rootView){

        // set title for category fragment
        TextView titleTV = (TextView) rootView.findViewById(R.id.title_textview);
        // A null title leaves the layout's default text in place.
        if(getTitle() != null){
            titleTV.setText(getTitle());
        }

        // disable share button on category fragment
        ImageView shareIV = (ImageView) rootView.findViewById(R.id.share_imageview);
        shareIV.setVisibility(View.GONE);

        // disable about button on category fragment
        ImageView aboutIV = (ImageView) rootView.findViewById(R.id.about_imageview);
        aboutIV.setVisibility(View.GONE);

        // init layout for category list content
        ListView categoryLV = (ListView) rootView.findViewById(R.id.category_listview);

        // get category list
        final List<CategoryModel> categoryList = CatholicBibleUtils.getSelectedLibraryCategoryList();

        // set data to list adapter
        categoryLV.setAdapter(new CategoryAdapter(categoryList, getActivity().getApplicationContext()));

        // set list item click listener
        categoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The position indexes categoryList directly, because the adapter was built from that
            // same list.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                CatholicBibleUtils.v("Selected Category Position : " + position);

                // get category model based on position
                CategoryModel categoryModel = categoryList.get(position);
                // Null entries in the category list are ignored on click.
                if(categoryModel != null){

                    // get selected category title from position
                    String selectedCategory = categoryModel.getCategoryTitle();
                    // The favourite entry is recognised by its title matching the favourite
                    // string, ignoring case. Every other title opens its content list.
                    CatholicBibleUtils.v("Selected Category : " + selectedCategory);

                    // check for favourite
                    if(selectedCategory.equalsIgnoreCase(getString(R.string.favourite))){

                        // get saved favourite list
                        Map<String, List<FavouriteModel>> favouriteMap = CatholicBibleUtils.getFavouriteMap();
                        // Starts as an empty list, so the size check below still works when no
                        // favourites exist for this library.
                        List<FavouriteModel> favouriteModelList = new ArrayList<>();
                        // Favourites are keyed by the current library title, so each library keeps
                        // its own favourite list.
                        if(favouriteMap != null && favouriteMap.size() > 0 &&
                                favouriteMap.containsKey(getTitle())){
                            favouriteModelList = favouriteMap.get(getTitle());
                        }

                        // check for empty list
                        if(favouriteModelList.size() > 0){

                            // The list is handed over through a static setter before the fragment
                            // is created. An empty favourite list neither switches screens nor
                            // shows a message.
                            CatholicBibleUtils.setFavouriteList(favouriteModelList);

                            // change current fragment
                            Fragment fragment = new FavouriteFragment();
                            ((MainActivity) getActivity()).switchFragment(fragment, true, "FavouriteFragment");
                        }
                    }

                    // check for content model list existence
                    else{

                        // get selected category content model list
                        List<CategoryContentModel> contentModelList = categoryModel.getCategoryContentModelList();
                        // A category with a null content list does nothing on click.
                        if(contentModelList != null){

                            CatholicBibleUtils.setCategoryContentList(contentModelList);

                            // change current fragment
                            SubCategoryFragment.setTitle(categoryModel.getCategoryTitle());
                            // The title and content list are handed over through static setters,
                            // not fragment arguments, so both must be set before the switch.
                            Fragment fragment = new SubCategoryFragment();
                            ((MainActivity) getActivity()).switchFragment(fragment, true, "SubCategoryFragment");
                        }
                    }
                }

            }
        });

        // initializing information button and set click listener
        ImageView infoIV = (ImageView) rootView.findViewById(R.id.info_imageview);
        infoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // change current fragment
                Fragment fragment = new AboutFragment();
                ((MainActivity) getActivity()).switchFragment(fragment, true, "AboutFragment");
            }
        });

        // initializing share button and set click listener
        ImageView sharingIV = (ImageView) rootView.findViewById(R.id.sharing_imageview);
        sharingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get instance of share intent
                try {
                    // Any failure here, including having no app to share with, is swallowed by the
                    // catch below.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                    // get package name
                    String packageName = getActivity().getPackageName();
                    // The shared text is this app's store link followed by two newlines.
                    String sAux = "https://play.google.com/store/apps/details?id=" + packageName +  "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);

                    // start sharing activity
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch(Exception e) {
                    // sharing failures are ignored
                }
            }
        });
    }

    /**
     * This method is used for setting title
     * @param title used for storing the selected library title
     */
    public static void setTitle(String title) {
        // The title is static, so it is shared by all instances and kept after the view is
        // destroyed. The last value set wins.
        mTitle = title;
    }

    /**
     * This method is used for getting title
     * @return is used for returning the selected library title
     */
    public static String getTitle() {
        return mTitle;
    }
}
