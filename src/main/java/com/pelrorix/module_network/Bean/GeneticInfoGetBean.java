/*
 * Holds ret, msg and data, each read through a getter, with no setters.
 */
package com.pelrorix.module_network.Bean;

public class GeneticInfoGetBean {
    int ret;
    String msg;
    Data data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }
}
