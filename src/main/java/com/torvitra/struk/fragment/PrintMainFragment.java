/*
 * Hosts the print screen's five tabs, in the order text, line setup, image, PDF and web, in a
 * ViewPager. The adapter is built once in onCreate and filled by setupViewPager, so a recreated
 * view reuses the same tab fragments. onViewCreated then binds the pager and keeps every page
 * alive.
 */
package com.torvitra.struk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.adapter.ViewPagerAdapter;

public class PrintMainFragment extends BaseFragment {
    View view;

    ViewPagerAdapter adapter;
    private String TAG = "PrintMainFragment";
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Created in onCreate with the child fragment manager so it outlives recreation of the
        // view.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.app_bar_print, container, false);
        Log.d(TAG, "+++ ON CREATE +++");


        setupViewPager();


        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewpagerprint);
        viewPager.setAdapter(adapter);

        // Count minus one keeps every page loaded: with five tabs the limit is 4, so from any page
        // all the others are retained.
        int pageLimit = adapter.getCount();
        pageLimit--;

        // Set the number of pages that should be retained to either side
        // of the current page in the view hierarchy in an idle state.
        viewPager.setOffscreenPageLimit(pageLimit);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setupViewPager() {
        // Returns early once tabs exist, so recreating the view never adds duplicates.
        if (adapter.getCount() > 0) return;

        adapter.addFrag(new PrintTextFragment(), "TEXT/PPOB");
        adapter.addFrag(new PrintSetupFragment(), "BARIS");
        adapter.addFrag(new PrintImageFragment(), "GAMBAR");
        adapter.addFrag(new PrintFileFragment(), "PDF");
        adapter.addFrag(new PrintWebFragment(), "WEB");
    }

}
