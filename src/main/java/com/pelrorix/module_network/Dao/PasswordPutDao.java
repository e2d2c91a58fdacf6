/*
 * Pairs an authCode with a password, both set only by the constructor.
 */
package com.pelrorix.module_network.Dao;

public class PasswordPutDao {
    String authCode;
    String password;

    public PasswordPutDao(String authCode, String password) {
        this.authCode = authCode;
        this.password = password;
    }
}
