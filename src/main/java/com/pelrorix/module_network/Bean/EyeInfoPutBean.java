/*
 * Holds ret, msg and data; only ret and msg have getters.
 */
package com.pelrorix.module_network.Bean;

public class EyeInfoPutBean {
    int ret;
    String msg;
    Data data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
