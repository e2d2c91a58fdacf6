package com.pelrorix.module_network.Bean;

public class UpdataInfoBean {
    int ret;
    String msg;
    Data data;
}
