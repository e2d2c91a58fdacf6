/*
 * Carries a Data payload and an int action code.
 */
package com.pelrorix.module_main

import com.pelrorix.module_network.Bean.Data

class MainMsgEvent(val data: Data, val action: Int){
    companion object {
        val FLASH_DATA = 0
    }
}
