/*
 * Lists the category's content items from CatholicBibleUtils.getCategoryContentList() in a
 * SubCategoryAdapter, under a title kept in a static field that callers set beforehand. Tapping an
 * item that has a non-empty sub-list passes that list and its title to SubCategoryChildFragment
 * through static setters, then MainActivity switches to it. Tapping a leaf while online builds a
 * play list and a start index, stores them in PlayerActivity's static fields and starts that
 * activity. Paid leaves also need the stored purchase status; without it a dialog offers
 * InAppPurchaseActivity. Any tap while offline shows an alert instead.
 */
package com.syvevan.mpcatholicbible.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.InAppPurchaseActivity;
import com.syvevan.mpcatholicbible.MainActivity;
import com.syvevan.mpcatholicbible.PlayerActivity;
import com.syvevan.mpcatholicbible.R;
import com.syvevan.mpcatholicbible.adapters.SubCategoryAdapter;
import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.models.CategoryContentModel;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows SubCategories on ListView
 *
 */
public class SubCategoryFragment extends Fragment {

    //Stores Title
    private static String mTitle = null;

    //Adapter
    private SubCategoryAdapter mAdapter = null;

	/* To initiate the fragment instance */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_library layout is inflated with attachToRoot false because the fragment
        // framework attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        // Wiring runs before the view is returned, so the list and its click handler are ready
        // when the fragment is first shown.
        initControl(rootView);
        return rootView;
    }

    /* To initiate controls */

    private void initControl(final View rootView) {

        final TextView titleTV = (TextView) rootView.findViewById(R.id.title_textview);
        // The title is static, so setTitle must be called before this view is built; a null title
        // keeps the layout's own text.
        if (getTitle() != null) {
            titleTV.setText(getTitle());
        }

        //Share Image
        final ImageView shareIV = (ImageView) rootView.findViewById(R.id.share_imageview);
        // The shared layout carries share and about icons that this screen does not use, so both
        // are hidden.
        shareIV.setVisibility(View.GONE);

        //About Image
        final ImageView aboutIV = (ImageView) rootView.findViewById(R.id.about_imageview);
        aboutIV.setVisibility(View.GONE);

        // The same contentList handed to the adapter is captured for the click handler, which
        // indexes it by the clicked position, so rows are assumed to appear in list order.
        final ListView libraryLV = (ListView) rootView.findViewById(R.id.library_listview);

        //Gets Category Content List
        final List<CategoryContentModel> contentList = CatholicBibleUtils.getCategoryContentList();

        //Adapter
        mAdapter = new SubCategoryAdapter(contentList, getActivity().getApplicationContext(), getActivity());
        libraryLV.setAdapter(mAdapter);
        libraryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //Shows child fragment on click
                CatholicBibleUtils.v("Selected Category Position : " + position);
                // A null entry at the tapped position makes the click do nothing.
                final CategoryContentModel contentModel = contentList.get(position);
                if (contentModel != null) {
                    //Gets Sub Category List
                    final List<SubCategoryContentModel> subContentList = contentModel.getSubCategoryList();
                    // A non-empty sub-list marks a folder to open; a null or empty one marks a
                    // playable leaf.
                    if (subContentList != null && subContentList.size() > 0) {
                        // The new fragment gets no argument Bundle, so these static setters are
                        // the only way the list and title reach it; they must run before the
                        // switch.
                        SubCategoryChildFragment.setSubCategoryContentList(subContentList);
                        SubCategoryChildFragment.setTitle(contentModel.getContentTitle());
                        final Fragment fragment = new SubCategoryChildFragment();
                        ((MainActivity) getActivity()).switchFragment(fragment, true, "SubCategoryChildFragment");
                    } else if (CatholicBibleUtils.isConnectedToInternet(getActivity())) {
                        //Opens Player Screen for Child Items
                        //Check for free audio item
                        if (contentModel.getVersion().equalsIgnoreCase("f")) {
                            //Create a List from the free audios
                            final List<SubCategoryContentModel> subCategoryContentList = new ArrayList<>();
                            // The player list holds only playable (leaf) free items, in the order
                            // of contentList. Folders and paid items are left out, so the player
                            // index is the tapped item's place in this list, not the position.
                            int songNumber = 0;
                            for (CategoryContentModel model : contentList) {
                                CatholicBibleUtils.v("Content Title : " + model.getContentTitle());
                                //Checks for Subcategory Items
                                final List<SubCategoryContentModel> list = model.getSubCategoryList();
                                CatholicBibleUtils.v("SubCategory List Size : " + (list == null ? 0 : list.size()));
                                final String version = model.getVersion();
                                // Only free leaves are collected, so the player never receives a
                                // paid item from this branch.
                                if ((list == null || list.size() == 0) && version.equalsIgnoreCase("f")) {
                                    if (model == contentModel) {
                                        // Size before the add is the tapped item's index; e.g.
                                        // items A free leaf, B folder, C paid leaf, D free leaf
                                        // with D tapped gives list [A, D] and songNumber 1.
                                        songNumber = subCategoryContentList.size();
                                    }
                                    final SubCategoryContentModel subModel = new SubCategoryContentModel(model.getContentTitle(), model.getContentUrl(), model.getVersion());
                                    subCategoryContentList.add(subModel);
                                }
                            }
                            // The tapped item is itself a free leaf taken from contentList, so the
                            // list holds at least it and the player starts.
                            if (subCategoryContentList.size() > 0) {
                                // PlayerActivity gets no Intent extras, so the index and list must
                                // be stored in its static fields before startActivity.
                                PlayerActivity.SONG_NUMBER = songNumber;
                                PlayerActivity.mSubCategorySongList = subCategoryContentList;
                                final Intent intent = new Intent(getActivity(), PlayerActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            //an audio item outside Subcategory is selected
                            //Checks for Purchase
                            final boolean isInAppPurchase = CatholicBibleUtils.getSelectedItemStatus("InAppPurchaseStatus", getActivity());
                            // A true stored value under "InAppPurchaseStatus" unlocks every leaf;
                            // otherwise the purchase dialog is shown.
                            if (isInAppPurchase) {

                                final List<SubCategoryContentModel> subCategoryContentList = new ArrayList<>();
                                int songNumber = 0;
                                for (CategoryContentModel model : contentList) {
                                    CatholicBibleUtils.v("Content Title : " + model.getContentTitle());
                                    //Checks for Subcategory Items
                                    final List<SubCategoryContentModel> list = model.getSubCategoryList();
                                    CatholicBibleUtils.v("SubCategory List Size : " + (list == null ? 0 : list.size()));
                                    // With a purchase, leaves of any version are collected, so
                                    // free and paid audio play in one list; tapping C in items A
                                    // free leaf, B folder, C paid leaf, D free leaf gives [A, C,
                                    // D] and songNumber 1.
                                    if (list == null || list.size() == 0) {
                                        if (model == contentModel) {
                                            songNumber = subCategoryContentList.size();
                                        }
                                        final SubCategoryContentModel subModel = new SubCategoryContentModel(model.getContentTitle(), model.getContentUrl(), model.getVersion());
                                        subCategoryContentList.add(subModel);
                                    }
                                }

                                if (subCategoryContentList.size() > 0) {
                                    PlayerActivity.SONG_NUMBER = songNumber;
                                    PlayerActivity.mSubCategorySongList = subCategoryContentList;
                                    final Intent intent = new Intent(getActivity(), PlayerActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                //Shows Purchase Alert
                                generatePurchaseAlertDialog();
                            }
                        }
                    } else {
                        // No Internet alert is shown if notconnected to internet
                        String errorMsg = getResources().getString(R.string.internet_message);
                        // The message comes from the internet_message string resource.
                        CatholicBibleUtils.showAlertDialog(getActivity(), errorMsg, false);
                    }
                }
            }
        });
    }

    /* To set Title */

    public static void setTitle(String title) {
        // One value is shared by every instance, so the most recent call decides the title of the
        // next view built.
        SubCategoryFragment.mTitle = title;
    }

    /* To get Title */

    public static String getTitle() {
        return mTitle;
    }

    /* To refresh Adapter */

    @Override
    public void onResume() {
        super.onResume();
        //ListView update
        if (mAdapter != null) {
            // Redraws the rows when the fragment returns to the front, such as after the player or
            // purchase screen; contentList itself is not fetched again.
            mAdapter.notifyDataSetChanged();
        }
    }

    /* To generate alert dialog */

    private void generatePurchaseAlertDialog() {
        final Dialog purchaseAlertDialog = new Dialog(getActivity());
        // The title bar is removed so that only the custom layout shows.
        purchaseAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog does not close it; the user has to choose a button.
        purchaseAlertDialog.setCanceledOnTouchOutside(false);
        purchaseAlertDialog.setContentView(R.layout.custom_option_alert_dialog);
        purchaseAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        purchaseAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Yes and No Buttons
        final Button yesBtn = (Button) purchaseAlertDialog.findViewById(R.id.yes_button);
        final Button noBtn = (Button) purchaseAlertDialog.findViewById(R.id.no_button);

        // No Button Clicked
        noBtn.setOnClickListener(new View.OnClickListener() {

            // Declining only closes the dialog and leaves the list as it was.
            @Override
            public void onClick(View v) {

                // Dismiss the dialog
                purchaseAlertDialog.dismiss();
            }
        });

        // Yes Button Clicked
        yesBtn.setOnClickListener(new View.OnClickListener() {

            // The dialog is dismissed before the purchase screen starts, so it is no longer open
            // when the user comes back.
            @Override
            public void onClick(View v) {

                // Dismiss the dialog
                purchaseAlertDialog.dismiss();

                // Open the purchase screen
                final Intent intent = new Intent(getActivity(), InAppPurchaseActivity.class);
                startActivity(intent);
            }
        });
        purchaseAlertDialog.show();
    }
}
