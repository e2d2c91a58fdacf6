/*
 * Carries one guide-page action code, BACK, NEXT or FINISH, as an event object.
 */
package com.pelrorix.module_guide.other

/**
 * 引导页操作事件：返回、下一步、完成
 */
class GuideMsgEvent(val action: Int) {
    companion object {
        val BACK = 0
        val NEXT = 1
        val FINISH = 2
    }
}
