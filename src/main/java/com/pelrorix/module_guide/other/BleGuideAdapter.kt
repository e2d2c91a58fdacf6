/*
 * Feeds a fixed list of fragments to a view pager, one page per entry in list order, with the page
 * position used directly as the list index.
 */
package com.pelrorix.module_guide.other

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class BleGuideAdapter (fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
