package com.pelrorix.module_network.Dao;

/**
 * Fields left null are not sent, so a put carries only the values its screen set.
 */
public class EyeInfoPutDao {
    public String diopLeft;
    public String diopRight;
    public String pupil;
    public String axlLeft;
    public String axlRight;
    public String kchmLeft;
    public String kchmRight;
    public String pd;
    public String pn;
    public String ac;
    public String bcc;
    public String nra;
    public String pra;
    public String senLeft;
    public String senRight;
    public String senDouble;
}
