/*
 * Declares each guide page as a GuidePageFragment subclass with no constructor arguments, since
 * the framework recreates fragments through a no-argument constructor. Each subclass fixes its
 * image, its text and whether it is the last page. Only DailyGuideFragmentThree,
 * MainGuideFragmentFour and MainP1GuideFragmentFive set last, so every bind and rebind page posts
 * NEXT on a tap.
 */
package com.pelrorix.module_guide.fragment

import com.pelrorix.module_guide.R

// 绑定引导（BindBleActivity），最后一页的 NEXT 进入设备列表
class BleGuideFragment : GuidePageFragment(R.drawable.guide_page_ble, R.string.guide_ble_1)
/**
 * The bind and rebind pages share one image; only their text differs.
 */
class BleGuideTwoFragment : GuidePageFragment(R.drawable.guide_page_ble, R.string.guide_ble_2)
class BleGuideThreeFragment : GuidePageFragment(R.drawable.guide_page_ble, R.string.guide_ble_3)
class BleGuideFourFragment : GuidePageFragment(R.drawable.guide_page_ble, R.string.guide_ble_4)

// 重新绑定引导（RebindActivity），其后是 BleGuideFourFragment
class ReBindThreeFragment : GuidePageFragment(R.drawable.guide_page_ble, R.string.guide_rebind)

// 日报引导（DailyGuideActivity）
class DailyGuideFragment : GuidePageFragment(R.drawable.guide_page_daily, R.string.guide_daily_1)
class DailyGuideFragmentTwo : GuidePageFragment(R.drawable.guide_page_daily, R.string.guide_daily_2)
class DailyGuideFragmentThree : GuidePageFragment(R.drawable.guide_page_daily, R.string.guide_daily_3, true)

// 首页引导（MainGuideActivity），TYPE 2
class MainGuideFragment : GuidePageFragment(R.drawable.guide_page_main, R.string.guide_main_1)
class MainGuideFragmentTwo : GuidePageFragment(R.drawable.guide_page_main, R.string.guide_main_2)
class MainGuideFragmentThree : GuidePageFragment(R.drawable.guide_page_main, R.string.guide_main_3)
class MainGuideFragmentFour : GuidePageFragment(R.drawable.guide_page_main, R.string.guide_main_4, true)

// 首页引导（MainGuideActivity），P1
class MainP1GuideFragment : GuidePageFragment(R.drawable.guide_page_main_p1, R.string.guide_main_1)
/**
 * P1 pages reuse the first two main texts with their own image and run to five pages.
 */
class MainP1GuideFragmentTwo : GuidePageFragment(R.drawable.guide_page_main_p1, R.string.guide_main_2)
class MainP1GuideFragmentThree : GuidePageFragment(R.drawable.guide_page_main_p1, R.string.guide_main_p1_3)
class MainP1GuideFragmentFour : GuidePageFragment(R.drawable.guide_page_main_p1, R.string.guide_main_p1_4)
class MainP1GuideFragmentFive : GuidePageFragment(R.drawable.guide_page_main_p1, R.string.guide_main_p1_5, true)
