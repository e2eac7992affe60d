/*
 * Hands a ViewPager a list of fragments that the caller builds. FragmentStatePagerAdapter may
 * destroy pages that are off screen and keep only their saved state. getItem and getCount both
 * read the same list.
 */
package com.belrevik.npwjob.resume;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**简历中心：每份简历一页（列表刷新后换新适配器，页面随之重建，不复用旧页面）*/
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * The list is held by reference, not copied. If it changes later, notifyDataSetChanged must be
	 * called before the pager sees the new count.
	 */
	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
