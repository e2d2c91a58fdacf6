/*
 * The list is held by reference. FragmentPagerAdapter calls getItem only for positions whose
 * fragment it has not already added.
 */
package com.pelrorix.module_main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages the given fragments in list order.
 */
class TabAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
