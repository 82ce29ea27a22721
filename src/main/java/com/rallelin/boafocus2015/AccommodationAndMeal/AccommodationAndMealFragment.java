package com.rallelin.boafocus2015.AccommodationAndMeal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelin.missicon2015.R;

/**
 * The drawer's Accommodation & Meals screen: the two screens in tabs.
 */
public class AccommodationAndMealFragment extends Fragment {

    private static final String[] TITLES = {"Accommodation", "Meals"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accommodation_meal_fragment, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.accommodationMealViewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new AccommodationFragment() : new MealFragment(AccommodationAndMealFragment.this);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.accommodationMealTabs)).setupWithViewPager(viewPager);
        return view;
    }
}
