/*
 * Bundles an auth code, email and password as strings, set once in the constructor and exposed by
 * no getter.
 */
package com.pelrorix.module_network.Dao;

/**
 * 提交用户数据
 */

public class UserPostDao {
    String authCode;
    String email;
    String password;

    public UserPostDao(String authCode, String email, String password) {
        this.authCode = authCode;
        this.email = email;
        this.password = password;
    }


}
