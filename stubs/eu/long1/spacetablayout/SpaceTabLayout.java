/*
 * Stand-in for SpaceTabLayout (eu.long1.spacetablayout), which no reachable registry serves: only
 * what this app uses. A bar of tabs under a ViewPager: initialize() gives the pager an adapter
 * over the fragments and puts one tab per fragment in the bar (label app:text_one/two/three,
 * optional icon app:icon_one/two/three, else the tab's number); tapping a tab shows its page, the
 * tab of the shown page is highlighted, and saveState() keeps the page that initialize() restores.
 */
package eu.long1.spacetablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvitra.struk.R;

import java.util.ArrayList;
import java.util.List;

public class SpaceTabLayout extends LinearLayout {

    private static final String CURRENT_POSITION = "SpaceTabLayout.currentPosition";
    private static final int BAR = Color.parseColor("#1565C0");
    private static final int SELECTED = Color.parseColor("#0D47A1");
    private static final int TEXT = Color.parseColor("#BBDEFB");

    private final CharSequence[] texts = new CharSequence[3];
    private final int[] icons = new int[3];
    private final List<TextView> tabs = new ArrayList<>();
    private int currentPosition;

    public SpaceTabLayout(Context context) {
        this(context, null);
    }

    public SpaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(BAR);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceTabLayout);
        texts[0] = a.getText(R.styleable.SpaceTabLayout_text_one);
        texts[1] = a.getText(R.styleable.SpaceTabLayout_text_two);
        texts[2] = a.getText(R.styleable.SpaceTabLayout_text_three);
        icons[0] = a.getResourceId(R.styleable.SpaceTabLayout_icon_one, 0);
        icons[1] = a.getResourceId(R.styleable.SpaceTabLayout_icon_two, 0);
        icons[2] = a.getResourceId(R.styleable.SpaceTabLayout_icon_three, 0);
        a.recycle();
    }

    public void initialize(ViewPager viewPager, FragmentManager fragmentManager, List<Fragment> fragments,
                           Bundle savedInstanceState) {
        // every page the pager keeps is resumed, not only the shown one
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager,
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        removeAllViews();
        tabs.clear();
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < fragments.size(); i++) {
            TextView tab = new TextView(getContext());
            // Each tab is a plain text label with its icon above it, and no action button moves
            // between tabs as in SpaceTabLayout.
            CharSequence text = i < texts.length ? texts[i] : null;
            tab.setText(text != null ? text : String.valueOf(i + 1));
            if (i < icons.length && icons[i] != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        int start = savedInstanceState != null ? savedInstanceState.getInt(CURRENT_POSITION, 0) : 0;
        viewPager.setCurrentItem(start, false);
        select(viewPager.getCurrentItem());
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void saveState(Bundle outState) {
        outState.putInt(CURRENT_POSITION, currentPosition);
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == position;
            tab.setBackgroundColor(selected ? SELECTED : BAR);
            tab.setTextColor(selected ? Color.WHITE : TEXT);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setSelected(selected);
        }
    }
}
