/*
 * Lists the libraries held in the shared library map and lets the user open one. Library names are
 * taken from the map's keys and shown in reverse sorted order. Tapping a name stores that
 * library's category list and title in static state, then switches to CategoryFragment, which
 * reads both when it builds its view. The header share button sends a store link through a
 * chooser, and the about button opens AboutFragment. Both the about button and the list assume the
 * host activity is MainActivity, because of the casts.
 */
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

import com.syvevan.mpcatholicbible.MainActivity;
import com.syvevan.mpcatholicbible.R;
import com.syvevan.mpcatholicbible.adapters.LibraryAdapter;
import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.models.CategoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class is used for showing library list
 */
public class LibraryFragment extends Fragment {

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


        // initializing share button
        ImageView shareIV = (ImageView) rootView.findViewById(R.id.share_imageview);
        // Unlike the other screens, this one keeps the share and about buttons visible and gives
        // them actions.
        shareIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get share intent instance
                try {
                    // Any exception thrown while building or starting the share intent is caught
                    // and dropped, so a failed share leaves the screen unchanged.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                    // android device package name
                    String packageName = getActivity().getPackageName();
                    // The link is built from the running app's package name, so it follows
                    // whatever package the app is installed under.
                    String sAux = "https://play.google.com/store/apps/details?id=" + packageName +  "\n\n";
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);

                    // start activity
                    startActivity(Intent.createChooser(i, "choose one"));

                } catch(Exception e) {
                    // sharing failures are ignored
                }
            }
        });

        // Initializing about button
        ImageView aboutIV = (ImageView) rootView.findViewById(R.id.about_imageview);
        aboutIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // change current fragment
                Fragment fragment = new AboutFragment();
                ((MainActivity) getActivity()).switchFragment(fragment, true, "AboutFragment");
            }
        });

        // init layout for library
        ListView libraryLV = (ListView) rootView.findViewById(R.id.library_listview);

        // The names are copied into their own list so that a list position can be mapped back to a
        // map key on click. A null map gives an empty list, and map keys are unique, so no name
        // appears twice.
        final Map<String, List<CategoryModel>> libraryMap = CatholicBibleUtils.getLibraryMap();
        final List<String> libraryNameList = new ArrayList<>();
        if(libraryMap != null){
            for (String key : libraryMap.keySet()) {
                libraryNameList.add(key);
            }
        }

        // sort list
        Collections.sort(libraryNameList, Collections.reverseOrder());

        // set data to list adapter
        libraryLV.setAdapter(new LibraryAdapter(libraryNameList,
                getActivity().getApplicationContext()));

        // set list item click listener
        libraryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                CatholicBibleUtils.v("Selected Library Position : " + position);

                // get selected library name
                String selectedLibrary = libraryNameList.get(position);
                CatholicBibleUtils.v("Selected Library : " + selectedLibrary);

                // The name always comes from this map's keys, but the stored value may still be
                // null; in that case the tap does nothing.
                List<CategoryModel> categoryList = libraryMap.get(selectedLibrary);
                if(categoryList != null){

                    // set category list
                    CatholicBibleUtils.setSelectedLibraryCategoryList(categoryList);

                    // change current fragment
                    Fragment fragment = new CategoryFragment();
                    // The title is static and shared, so it must be set before the switch causes
                    // CategoryFragment to create its view. The most recent selection overwrites
                    // the previous one.
                    CategoryFragment.setTitle(selectedLibrary);
                    ((MainActivity) getActivity()).switchFragment(fragment, true, "CategoryFragment");
                }
            }
        });
    }
}
