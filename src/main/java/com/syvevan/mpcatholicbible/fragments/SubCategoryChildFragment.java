package com.syvevan.mpcatholicbible.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.InAppPurchaseActivity;
import com.syvevan.mpcatholicbible.PlayerActivity;
import com.syvevan.mpcatholicbible.R;
import com.syvevan.mpcatholicbible.adapters.SubCategoryChildAdapter;
import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for sub category child list
 */
public class SubCategoryChildFragment extends Fragment {

    // This field is used for storing subcategory list
    private static List<SubCategoryContentModel> sSubcategoryList =
            new ArrayList<SubCategoryContentModel>();

    // This field is used to store subcategory title
    private static String mTitle = null;

    // This filed is used to store list data adapter, using in this class for notify adapter
    private SubCategoryChildAdapter mAdapter = null;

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
     * This method is used for initializing all UI components
     */
    private void initControl(View rootView) {

        // set title
        TextView titleTV = (TextView) rootView.findViewById(R.id.title_textview);
        // A null title leaves the layout's default text in place.
        if (getTitle() != null) {
            titleTV.setText(getTitle());
        }

        // disable share button on subcategory fragment
        ImageView shareIV = (ImageView) rootView.findViewById(R.id.share_imageview);
        shareIV.setVisibility(View.GONE);

        // disable about button on subcategory fragment
        ImageView aboutIV = (ImageView) rootView.findViewById(R.id.about_imageview);
        aboutIV.setVisibility(View.GONE);

        // init layout for subcategory child
        ListView libraryLV = (ListView) rootView.findViewById(R.id.library_listview);

        // Create an instance  of SubCategoryChildAdapter
        mAdapter = new SubCategoryChildAdapter(sSubcategoryList, getActivity().getApplicationContext(), getActivity());

        // set data to list adapter
        libraryLV.setAdapter(mAdapter);

        // set list item click listener
        libraryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // check for internet connection
                if (CatholicBibleUtils.isConnectedToInternet(getActivity())) {

                    // check for free songs
                    SubCategoryContentModel contentModel = sSubcategoryList.get(position);
                    // A version of "f", ignoring case, marks a free item. getVersion must not
                    // return null here.
                    if (contentModel.getVersion().equalsIgnoreCase("f")) {

                        CatholicBibleUtils.v("Selected Category Position : " + position);

                        // list free subcategory song
                        List<SubCategoryContentModel> subCategoryList = new ArrayList<>();
                        // Builds a list of free items only, in their original order. The player
                        // index is then taken within this filtered list, not from the adapter
                        // position. For example, with versions p, f, p, f, tapping position 3
                        // gives SONG_NUMBER 1.
                        for (SubCategoryContentModel model : sSubcategoryList) {
                            if (model.getVersion().equalsIgnoreCase("f")) {
                                // set current song number within the free song list
                                if (model == contentModel) {
                                    // Identity is compared, not equality. The current size, read
                                    // before the add, is the clicked item's index in the free
                                    // list.
                                    PlayerActivity.SONG_NUMBER = subCategoryList.size();
                                }
                                subCategoryList.add(model);
                            }
                        }

                        // set subcategory list
                        PlayerActivity.mSubCategorySongList = subCategoryList;

                        // change current activity
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        startActivity(intent);
                    }

                    // else check for in app purchase status
                    else {

                        // get saved state of in app purchase
                        boolean isInAppPurchase = CatholicBibleUtils.getSelectedItemStatus(
                                "InAppPurchaseStatus", getActivity());

                        // check for in app purchase
                        if (isInAppPurchase) {

                            // Once purchased, the whole list is passed on. The adapter position is
                            // used as is, since nothing is filtered.
                            CatholicBibleUtils.v("Selected Category Position : " + position);

                            // set current song position
                            PlayerActivity.SONG_NUMBER = position;

                            // set subcategory List
                            PlayerActivity.mSubCategorySongList = sSubcategoryList;

                            // change current activity
                            Intent intent = new Intent(getActivity(), PlayerActivity.class);
                            startActivity(intent);

                        } else {
                            // A non-free item without a recorded purchase only shows the purchase
                            // prompt.
                            generatePurchaseAlertDialog();
                        }
                    }
                } else {
                    // if there is no connection, throw alert dialog
                    String errorMsg = getResources().getString(R.string.internet_message);
                    // Offline, nothing plays and the internet message is shown.
                    CatholicBibleUtils.showAlertDialog(getActivity(), errorMsg, false);
                }
            }
        });
    }

    /**
     * This method is used for setting subcategory list
     *
     * @param categoryList used for storing subcategory list
     */
    public static void setSubCategoryContentList(List<SubCategoryContentModel> categoryList) {
        // This replaces the list shared by all instances. An existing adapter keeps the list it
        // was created with, until the view is rebuilt.
        sSubcategoryList = categoryList;
    }

    /**
     * This method is used for getting subcategory list
     **/
    public static List<SubCategoryContentModel> getSubCategoryContentList() {
        return sSubcategoryList;
    }

    /**
     * This method is used for setting title
     *
     * @param title is used for storing subcategory title
     */
    public static void setTitle(String title) {
        // The title is static, so it is shared by all instances and kept after the view is
        // destroyed.
        mTitle = title;
    }

    /**
     * This method is used for getting subcategory title
     */
    public static String getTitle() {
        return mTitle;
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows from the adapter's current list on every resume. It is skipped when no
        // view was created.
        CatholicBibleUtils.v("OnResume Called");

        // check for null value
        if (mAdapter != null) {

            // notify adapter for subcategory content list
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This method is used for generating purchase alert dialog
     */
    private void generatePurchaseAlertDialog() {

        // creating custom dialog for purchase message
        final Dialog purchaseAlertDialog = new Dialog(getActivity());

        // Request window feature as Dialog
        purchaseAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // stop cancel on touch outside
        purchaseAlertDialog.setCanceledOnTouchOutside(false);

        // set layout for purchase alert dialog
        purchaseAlertDialog.setContentView(R.layout.custom_option_alert_dialog);

        // set height and width
        purchaseAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // set background
        purchaseAlertDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        // initializing yes button
        Button yesBtn = (Button) purchaseAlertDialog.findViewById(R.id.yes_button);

        // initializing no button
        Button noBtn = (Button) purchaseAlertDialog.findViewById(R.id.no_button);

        // set click listener
        noBtn.setOnClickListener(new View.OnClickListener() {
            // Touching outside does not close the dialog, but the back key still cancels it,
            // because setCancelable is left unchanged.
            @Override
            public void onClick(View v) {
                purchaseAlertDialog.dismiss();
            }
        });

        // set click listener for yes button
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // dismiss dialog
                purchaseAlertDialog.dismiss();

                // change current activity
                Intent intent = new Intent(getActivity(), InAppPurchaseActivity.class);
                // The dialog is dismissed before leaving. The purchase status is read again on
                // every click, so a purchase made there applies on the next tap.
                startActivity(intent);
            }
        });

        // show dialog
        purchaseAlertDialog.show();
    }
}
