/*
 * Builds the print tabs from the user's saved choice. Text always comes first, and the line setup,
 * image, PDF and web tabs follow in that fixed order when selected. Preferences are loaded into
 * the inherited fragSelected before the pager is filled, and a fresh adapter is made on every
 * onCreateView.
 */
package com.torvitra.struk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.adapter.ViewPagerAdapter;

import java.util.Arrays;

public class PrintMainFragmentPro extends BaseFragment {


    private String TAG = "PrintMainFragment";
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_bar_print, container, false);
        Log.d(TAG, "+++ ON CREATE +++");


        FragmentActivity context = getActivity();

        // Both loads run before setupViewPagerPro, which reads fragSelected.
        getSettingBoolean(context);
        getpref(context);

        viewPager = view.findViewById(R.id.viewpagerprint);

        setupViewPagerPro();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "+++ ON RESUME +++");
        Log.d("pref", Arrays.toString(fragSelected));

    }

    private void setupViewPagerPro() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());


        adapter.addFrag(new PrintTextFragment(), "TEXT/PPOB");
        // The test is a substring match on the printed array: values 1 and 3 print as [1, 3], so
        // the BARIS and PDF tabs are added and the others are skipped.
        if (Arrays.toString(fragSelected).contains("1")) {
            adapter.addFrag(new PrintSetupFragment(), "BARIS");
        }
        if (Arrays.toString(fragSelected).contains("2")) {
            adapter.addFrag(new PrintImageFragment(), "GAMBAR");
        }
        if (Arrays.toString(fragSelected).contains("3")) {
            adapter.addFrag(new PrintFileFragment(), "PDF");
        }
        if (Arrays.toString(fragSelected).contains("4")) {
            adapter.addFrag(new PrintWebFragment(), "WEB");
        }
        // No offscreen page limit is set here, so the pager's default applies.
        viewPager.setAdapter(adapter);
    }


}
