/*
 * Holds the MAC address of a device to bind, optionally with its auxiliary, proximity, offset and
 * version integers. The one-argument constructor sets only mac and leaves every int at 0; the
 * longer one fills the rest.
 */
package com.pelrorix.module_network.Dao;

/**
 * 绑定设备所需的Mac地址
 */

public class FwBindInfoDao {
    int aux20;
    int aux30 ;
    int aux40;
    int aux50  ;
    int aux60;
    int writeBack ;
    int baseProx;
    int nearWorkProx;
    int overLookProx;
    String mac ;
    int disOffset;
    int firmwareVersion;
    int protocolVersion;


    public FwBindInfoDao(String mac) {
        this.mac = mac;
    }
    /**
     * Parameters come in a different order from the fields: mac first, then aux20 to aux60,
     * disOffset, the three proximity values, and then the firmware and protocol versions.
     * Positional calls must follow this list.
     */
    public FwBindInfoDao(String mac, int aux20, int aux30, int aux40,
                         int aux50, int aux60, int disOffset
            ,int baseProx,int nearWorkProx,int overLookProx,int firmwareVersion,int protocolVersion
            ) {
        this.aux20 = aux20;
        this.aux30 = aux30;
        this.aux40 = aux40;
        this.aux50 = aux50;
        this.aux60 = aux60;
        this.writeBack=writeBack;
        this.baseProx=baseProx;
        this.overLookProx=overLookProx;
        this.nearWorkProx=nearWorkProx;
        this.mac = mac;
        this.disOffset = disOffset;
        this.firmwareVersion=firmwareVersion;
        this.protocolVersion=protocolVersion;

    }
    public int getAux20() {
        return aux20;
    }

    public int getAux30() {
        return aux30;
    }

    public int getAux40() {
        return aux40;
    }

    public int getAux50() {
        return aux50;
    }

    public int getAux60() {
        return aux60;
    }

    public int getWriteBack() {
        return writeBack;
    }

    public String getMac() {
        return mac;
    }
}
