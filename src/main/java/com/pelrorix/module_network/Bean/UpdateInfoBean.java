/*
 * Holds ret, msg and data; only ret and data have getters.
 */
package com.pelrorix.module_network.Bean;

public class UpdateInfoBean {
    int ret;
    String msg;
    Data data;

    public int getRet() {
        return ret;
    }

    public Data getData() {
        return data;
    }
}
