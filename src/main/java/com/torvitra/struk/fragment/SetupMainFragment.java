/*
 * Hosts a ViewPager of setup and table pages. The adapter is built once in onCreate on the child
 * fragment manager; onCreateView adds the seven pages only while it is empty, so recreating the
 * view does not duplicate them; onViewCreated then attaches the adapter to the pager.
 */
package com.torvitra.struk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.adapter.ViewPagerAdapter;

public class SetupMainFragment extends BaseFragment {
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    private String TAG = "SetupMainFragment";

    public SetupMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_bar_setup, container, false);
        // The adapter outlives the view, so this check keeps the page list from growing on each
        // view recreation.
        if (adapter.getCount() == 0) {
            setupViewPagerPro();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewpagerset);
        viewPager.setAdapter(adapter);
        // With seven pages the limit is 6, so every page except the visible one stays loaded off
        // screen.
        int x =adapter.getCount()-1;
        viewPager.setOffscreenPageLimit(x);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void setupViewPager() {
        adapter.addFrag(new SetupTemplateFragment(), "Template");
        adapter.addFrag(new SetupTextFragment(), "Setup PPOB");
    }
    private void setupViewPagerPro() {
        adapter.addFrag(new SetupTemplateFragment(), "Template");
        adapter.addFrag(new SetupTextFragment(), "Setup PPOB");
        adapter.addFrag(new SetupTextFragment2(), "Setup PPOB 2");
        adapter.addFrag(new TableVoucherFragment(), "Table Voucher");
        adapter.addFrag(new TableKreditFragment(), "Table Finance");
        adapter.addFrag(new TableHpFragment(), "Table Hp Pasca");
        adapter.addFrag(new TableTvFragment(), "Table Tv Pasca");
    }


}
