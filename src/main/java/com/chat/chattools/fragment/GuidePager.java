/*
 * Shows a three-page swipeable guide in a ViewPager, with a row of dot images that onPageSelected
 * updates. The third page holds a start button and a login button. Each button stores a choice in
 * Temporary.toLoginOrRegister and calls forward(), which saves the guide-shown flag through
 * DBManage and asks FirstOpenActivity.instance to switch fragment. Once that flag is saved, later
 * creations of this fragment open directly on the third page. The touch listener on the third page
 * only records and logs raw coordinates.
 */
package com.chat.chattools.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chat.chattools.R;
import com.chat.chattools.activity.FirstOpenActivity;
import com.chat.chattools.utils.Constants;
import com.chat.chattools.utils.DBManage;
import com.chat.chattools.utils.Temporary;

import java.util.ArrayList;

/**
 * 功能：引导viewpager
 */
public class GuidePager extends Fragment implements View.OnTouchListener {
    private PagerTitleStrip mPagerTitleStrip;
    private LinearLayout mPageLayout;
    private ViewPager mViewPager;
    private ImageView mPage0, mPage1, mPage2;
    /**
     * Index of the previously selected page; onPageSelected reads it to tell which neighbour the
     * selection came from, then overwrites it.
     */
    private int currIndex = 0;
    private DBManage dbManage;
    /**
     * Raw screen coordinates of touches on the third page, -1 until the first down event; movex
     * takes the latest ACTION_MOVE position.
     */
    float firstx = -1;
    float movex = -1;
    float firsty = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_guide_viewpager, container, false);
        // Created before initView, which reads the guide-shown flag from it.
        dbManage = new DBManage(getActivity());
        initView(view);

        return view;
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.layout_guide_viewpager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        mPagerTitleStrip = (PagerTitleStrip) view.findViewById(R.id.layout_guide_pagertitle);
        mPageLayout = (LinearLayout) view.findViewById(R.id.layout_guide_pageLayout);
        mPage0 = (ImageView) view.findViewById(R.id.layout_guide_page1);
        mPage1 = (ImageView) view.findViewById(R.id.layout_guide_page2);
        mPage2 = (ImageView) view.findViewById(R.id.layout_guide_page3);

        LayoutInflater mLi = LayoutInflater.from(getActivity());
        // Inflated with no parent, so each page gets the ViewPager as parent only when the adapter
        // adds it.
        View view1 = mLi.inflate(R.layout.layout_guide_view1, null);
        View view2 = mLi.inflate(R.layout.layout_guide_view2, null);
        View view3 = mLi.inflate(R.layout.layout_guide_view3, null);
        Button startBtn = (Button) view3.findViewById(R.id.layout_guide_startbtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start stores 1, which forward() maps to the register screen; the login button
                // stores 0 for the login screen.
                Temporary.toLoginOrRegister = 1;
                forward();
            }
        });
        Button loginBtn = (Button) view3.findViewById(R.id.layout_guide_loginbtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Temporary.toLoginOrRegister = 0;
                forward();
            }
        });
        view3.setOnTouchListener(GuidePager.this);
        // Parallel lists indexed by page position; they are final so the anonymous adapter can
        // read them.
        final ArrayList<View> views = new ArrayList<View>();
        final ArrayList<String> titles = new ArrayList<String>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        titles.add("①");
        titles.add("②");
        titles.add("③");
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            // The view stays in the views list after removal, so the same instance is added again
            // when the user swipes back to it.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Feeds the PagerTitleStrip the circled digit for each position.
                return titles.get(position);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        // currIndex is set to 1 first, so the selection of page 2 is handled in onPageSelected as
        // a step forward from page 1.
        if (dbManage.getBoolean(Constants.isShowGuid) == true) {
            currIndex = 1;
            mViewPager.setCurrentItem(2);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstx = rawX;
                firsty = rawY;
                Log.i("GuidePager", "down: " + firstx);
                break;
            // ACTION_UP has no break, so an up event logs both the up line and the cancel line.
            case MotionEvent.ACTION_UP:
                Log.i("GuidePager", "up: " + firstx);
                // falls through to the cancel log
            case MotionEvent.ACTION_CANCEL:
                Log.i("GuidePager", "cancel: " + firstx);
                break;
            case MotionEvent.ACTION_MOVE:
                movex = rawX;
                Log.i("GuidePager", "move: " + movex);
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * 功能： 前进，进入下一界面
     */
    private void forward() {
        // Saved before switching fragment, so the next time the guide is shown it opens on the
        // last page.
        dbManage.saveBoolean(Constants.isShowGuid, true);
        // Any value other than 0 or 1 leaves the flag saved but switches no fragment.
        switch (Temporary.toLoginOrRegister) {
            case 0:
                // 登陆
                FirstOpenActivity.instance.toNextFragment(1);
                break;
            case 1:
                // 注册
                FirstOpenActivity.instance.toNextFragment(2);
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Highlights the dot for the selected page and resets the dots that may still be lit.
         */
        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            // Each case lights its own dot and dims its neighbours; case 0 resets only mPage1.
            switch (arg0) {
                case 0:
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.guide_page_select));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.guide_page_common));
                    if (currIndex == arg0 + 1) {
                        // Each page step is 20 units on X. For example, going from page 1 to page
                        // 0 (currIndex 1) gives a translation from 20 to 0.
                        animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0,
                            0);
                    }
                    break;
                case 1:
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.guide_page_select));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.guide_page_common));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.guide_page_common));
                    if (currIndex == arg0 - 1) {
                        // Arriving from page 0 gives 0 to 20; arriving from page 2 (the else
                        // branch) gives 40 to 20.
                        animation = new TranslateAnimation((arg0 - 1) * 20, arg0 * 20, 0,
                            0);
                    }
                    else if (currIndex == arg0 + 1) {
                        animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0,
                            0);
                    }
                    break;
                case 2:
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.guide_page_select));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.guide_page_common));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.guide_page_common));
                    if (currIndex == arg0 - 1) {
                        animation = new TranslateAnimation((arg0 - 1) * 20, arg0 * 20, 0,
                            0);
                    }
                    break;
            }
            // Updated only after the animation is chosen, because the comparisons above need the
            // previous index.
            currIndex = arg0;
            if (animation != null) {
                // Keeps the end offset once the 300 ms run finishes.
                animation.setFillAfter(true);
                animation.setDuration(300);
            }
        }

    }

}
