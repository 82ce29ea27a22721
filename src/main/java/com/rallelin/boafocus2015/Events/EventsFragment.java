/*
 * Hosts the event-day tabs, with one EventDayFragment page per day stored in the database.
 * onCreateView checks the event row count. If there are none, it starts GetEvents on the
 * thread-pool executor; otherwise setupViewPager reads the days, builds the tab titles and opens
 * today's tab if it is present. Between onResume and onPause a receiver for the "syncBroadcast"
 * action stays registered, and when it fires, setReattachView rebuilds the whole view. A bottom
 * bar, shown only when My Agenda has any day, opens the MyAgenda activity. Tapping the no-result
 * text runs GetEvents again.
 */
package com.rallelin.boafocus2015.Events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2015.AsyncTask.GetEvents;
import com.rallelin.boafocus2015.ConferenceApplication;
import com.rallelin.boafocus2015.MyAgenda.MyAgenda;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;
import java.util.List;

public class EventsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "Agenda";
    public ViewPager viewPager;
    TabLayout tabLayout;
    TextView txtNoResult;
    RelativeLayout relativelayoutBottom;
    public ViewPagerAdapter adapter;
    Tracker mainActivityTracker;

    // ============================
    // broadcast receiver
    // ============================
    private BroadcastReceiver syncBroadCast;

    // ===================================
    // OnPause
    // ===================================
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(syncBroadCast);
    }

    // ===================================
    // OnResume
    // ===================================
    @Override
    public void onResume() {
        super.onResume();
        // The guard skips the update when the views have not been initialised yet. Otherwise the
        // bar's visibility is refreshed each time the screen returns.
        if (relativelayoutBottom != null) {
            updateMyAgendaBar();
        }

        IntentFilter intentFilter = new IntentFilter(
                "syncBroadcast");
        // The high priority matters only for ordered broadcasts, where it places this receiver
        // ahead of lower-priority ones.
        intentFilter.setPriority(1000);
        syncBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setReattachView();
            }
        };
        getActivity().registerReceiver(syncBroadCast, intentFilter);

    }


    // ===================================
    // onCreateView
    // ===================================
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_tab, container, false);
        initializeViews(view);

        ConferenceApplication application = (ConferenceApplication) getActivity().getApplication();
        mainActivityTracker = application.getDefaultTracker();
        mainActivityTracker.setScreenName("My Agenda Screen");

        EventsDbAdapter dbAdapter = new EventsDbAdapter(getActivity());
        try {
            dbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A count of zero means nothing is stored yet, so events are fetched instead of building
        // tabs from an empty day list.
        int count = dbAdapter.getCount();
        dbAdapter.close();
        if (count == 0) {
            new GetEvents(getActivity(), EventsFragment.this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setupViewPager();
        }
        return view;
    }


    // ===========================================================
    // Initialization
    // ===========================================================
    private void initializeViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.tabevent_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabevent_tabs);
        // A new adapter is created on every view creation. This matters because setupViewPager
        // appends titles with addFrag, and reusing one adapter would duplicate the tabs.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
        txtNoResult.setText("No events Found.\nTap here to retry");
        relativelayoutBottom = (RelativeLayout) view.findViewById(R.id.relativelayoutBottom);
        relativelayoutBottom.setOnClickListener(this);
        txtNoResult.setOnClickListener(this);

    }

    // ===========================================================
    // reattach this fragment to rebuild its view
    // ===========================================================
    public void setReattachView() {
        // Detaching and then attaching destroys and recreates this fragment's view. onCreateView
        // then runs again, which rereads the database and rebuilds the tabs with a fresh adapter.
        getFragmentManager().beginTransaction().detach(EventsFragment.this).attach(EventsFragment.this).commit();
    }

    // ===========================================================
    // Setup ViewPager
    // ===========================================================
    public void setupViewPager() {
        EventsDbAdapter dbAdapter = new EventsDbAdapter(getActivity());
        try {
            dbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Long> dates = dbAdapter.getEventDay();
        dbAdapter.close();
        if (dates.size() > 0) {
            txtNoResult.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // Keeping every day page alive off screen means no page is torn down while swiping
            // between days.
            viewPager.setOffscreenPageLimit(dates.size());
            String currentDay = AppConstant.getDay(System.currentTimeMillis());
            String str = "";
            int setPage = 0;
            for (int i = 0; i < dates.size(); i++) {
                // toString drops the markup, so the title is plain text holding the day number and
                // the formatted date.
                str = Html.fromHtml("<font size='1'> Day " + (i + 1) + " </font> <br> <font size='5'> " + AppConstant.getDate(dates.get(i)) + " </font>").toString();
                adapter.addFrag(str);
                // Days are matched by their AppConstant.getDay value. If several match, the last
                // one wins, and if none do, the first tab opens. For example, with three days
                // where today equals the second day, setPage becomes 1.
                if (currentDay.equals(AppConstant.getDay(dates.get(i)))) {
                    setPage = i;
                }
            }
            // The shared list is emptied before the adapter is set, so it is refilled by the
            // getItem calls the new adapter makes.
            AppConstant.mFragmentList.clear();
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(setPage);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            // With no days the retry text is shown. Tapping it runs GetEvents through onClick.
            txtNoResult.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    // ===========================================================
    // OnClick
    // ===========================================================
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relativelayoutBottom) {
            Intent myAgenda = new Intent(getActivity(), MyAgenda.class);
            getActivity().startActivity(myAgenda);
            getActivity().overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
        } else if (v.getId() == R.id.txtNoResult) {
            // The retry uses execute, which runs on the serial executor. The first fetch in
            // onCreateView uses the thread pool instead.
            new GetEvents(getActivity(), EventsFragment.this,false).execute();
        }
    }

    // ===========================================================
    // View Pager Adapter
    // ===========================================================
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * One title per tab, added through addFrag. Its size is the page count.
         */
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // A new page is created with its position as the day index. FragmentPagerAdapter calls
            // this only for positions that have no fragment in the child manager yet. Each created
            // page is also recorded in AppConstant.mFragmentList.
            EventDayFragment fragment = new EventDayFragment();
            Bundle bdl = new Bundle();
            bdl.putInt(EventDayFragment.FRAGMENT_No, position);
            fragment.setArguments(bdl);
            AppConstant.mFragmentList.add(fragment);
            return fragment;

        }

        @Override
        public int getCount() {
            return mFragmentTitleList.size();
        }

        public void addFrag(String title) {
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    // ============================
    // MyAgenda bar Update
    // ============================
    public void updateMyAgendaBar() {
        EventsDbAdapter db = new EventsDbAdapter(getActivity());
        try {
            db.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bar is shown only when My Agenda holds at least one day.
        ArrayList<Long> dates = db.getMyAgendaDay();
        if (dates.size() > 0) {
            relativelayoutBottom.setVisibility(View.VISIBLE);
        } else {
            relativelayoutBottom.setVisibility(View.GONE);
        }
        db.close();
    }
}
