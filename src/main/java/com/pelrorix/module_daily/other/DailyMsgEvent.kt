/*
 * Carries a Data payload and action code to EventBus subscribers.
 */
package com.pelrorix.module_daily.other

import com.pelrorix.module_network.Bean.Data

class DailyMsgEvent constructor(val data: Data, val action: Int) {
    companion object {
        //刷新数据
        val FLASH_DATA = 0
    }
}
