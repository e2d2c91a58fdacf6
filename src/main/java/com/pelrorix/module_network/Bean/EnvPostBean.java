/*
 * Holds ret, msg and data; only ret has a getter.
 */
package com.pelrorix.module_network.Bean;

public class EnvPostBean {
    int ret;
    String msg;
    Data data;

    public int getRet() {
        return ret;
    }
}
