package com.syvevan.mpcatholicbible.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.R;
import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;

/**
 * This class is used for showing About information on Main Bible App
 */
public class AboutFragment extends Fragment {

    /**
     * This method is used for initializing all the necessary resources
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // init UI
        initControl(rootView);

        return rootView;
    }

    /**
     * This method is used for initializing all UI controllers
     */
    private void initControl(View rootView){

        // change title from about management
        TextView titleTV = (TextView) rootView.findViewById(R.id.title_textview);
        titleTV.setText(getString(R.string.about));

        // disable share button on about management
        ImageView shareIV = (ImageView) rootView.findViewById(R.id.share_imageview);
        shareIV.setVisibility(View.GONE);

        // disable about button on about management
        ImageView aboutIV = (ImageView) rootView.findViewById(R.id.about_imageview);
        aboutIV.setVisibility(View.GONE);

        // init Review TV
        TextView reviewTV = (TextView) rootView.findViewById(R.id.review_textview);
        reviewTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is opened only when a connection is found. Otherwise the internet
                // message is shown and no intent is started.
                if(CatholicBibleUtils.isConnectedToInternet(getActivity().getApplicationContext())){

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The package name points the store link at this app's own listing, so the
                    // same code works under any package name.
                    String packageName = getActivity().getPackageName();

                    try {
                        // try to open the store app on this app's page
                        intent.setData(Uri.parse("market://details?id=" + packageName + "&hl=en"));
                        // If no app handles the market scheme, this throws
                        // ActivityNotFoundException and the same intent is retried with the web
                        // store address.
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        // if no store app is available open the store web page
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en"));
                        startActivity(intent);
                    }
                }
                else{
                    CatholicBibleUtils.showAlertDialog(getActivity(),
                            getResources().getString(R.string.internet_message), false);
                }
            }
        });

        // init other app
        TextView otherAppTV = (TextView) rootView.findViewById(R.id.other_app_textview);
        otherAppTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // visit the developer's other apps
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // Unlike the review handler, this opens the browser without checking for a
                // connection first.
                startActivity(i);
            }
        });

        // init visit website TV
        TextView visitTV = (TextView) rootView.findViewById(R.id.visit_textview);
        visitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // visit the developer's website
                Uri uri = Uri.parse("http://www.publisher.example");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        // init auto play switch
        Switch autoPlaySwitch = (Switch) rootView.findViewById(R.id.auto_play_switch);
        // Reads the saved "AutoPlayNextTrack" flag. The key must match the one written in the
        // listener below, or the switch and the stored setting drift apart.
        boolean isAutoPlay = CatholicBibleUtils.getSelectedItemStatus("AutoPlayNextTrack", getActivity());
        // The switch is set before its listener is attached, so restoring the saved state does not
        // write the preference back.
        autoPlaySwitch.setChecked(isAutoPlay);

        // Every toggle is saved at once under the same key. Nothing waits for the screen to close.
        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // save shared pref
                CatholicBibleUtils.savePreferences("AutoPlayNextTrack", isChecked, getActivity());
            }
        });
    }
}
