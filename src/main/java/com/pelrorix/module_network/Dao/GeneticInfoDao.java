/*
 * Holds twelve Strings, a Left and a Right value for each of six prefixes. They are set once
 * through the constructor and have no getter or setter.
 */
package com.pelrorix.module_network.Dao;

public class GeneticInfoDao {
    String fathDiopLeft;
    String fathDiopRight;
    String mothDiopLeft;
    String mothDiopRight;
    String grandpaDiopLeft;
    String grandpaDiopRight;
    String grandmaDiopLeft;
    String grandmaDiopRight;
    String mGrandmaDiopLeft;
    String mGrandmaDiopRight;
    String mGrandpaDiopLeft;
    String mGrandpaDiopRight;

    /**
     * All twelve parameters are Strings taken by position, so swapped arguments, such as the
     * adjacent mGrandma and mGrandpa pairs, still compile. Each value, null included, is stored as
     * given.
     */
    public GeneticInfoDao(String fathDiopLeft, String fathDiopRight, String mothDiopLeft, String mothDiopRight,
                          String grandpaDiopLeft, String grandpaDiopRight, String grandmaDiopLeft, String grandmaDiopRight,
                          String mGrandmaDiopLeft, String mGrandmaDiopRight, String mGrandpaDiopLeft, String mGrandpaDiopRight) {
        this.fathDiopLeft = fathDiopLeft;
        this.fathDiopRight = fathDiopRight;
        this.mothDiopLeft = mothDiopLeft;
        this.mothDiopRight = mothDiopRight;
        this.grandpaDiopLeft = grandpaDiopLeft;
        this.grandpaDiopRight = grandpaDiopRight;
        this.grandmaDiopLeft = grandmaDiopLeft;
        this.grandmaDiopRight = grandmaDiopRight;
        this.mGrandmaDiopLeft = mGrandmaDiopLeft;
        this.mGrandmaDiopRight = mGrandmaDiopRight;
        this.mGrandpaDiopLeft = mGrandpaDiopLeft;
        this.mGrandpaDiopRight = mGrandpaDiopRight;
    }
}
