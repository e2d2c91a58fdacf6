/*
 * Shows a prepared list of views as pager pages. A view is added to the container when its page is
 * created and removed when the pager discards that page.
 */
package com.pelrorix.module_guide.other

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

class ViewPagerAdapter(): PagerAdapter() {
    private var mPageViews = ArrayList<View>()

    constructor(mPageViews: ArrayList<View>) : this() {
        this.mPageViews = mPageViews
    }

    override fun getCount(): Int {
        return mPageViews.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(mPageViews[position])
        return mPageViews[position];
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(mPageViews[position])
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough to match a view to its page.
        return view === `object`
    }
}
