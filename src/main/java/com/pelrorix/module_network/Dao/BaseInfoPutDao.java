/*
 * Collects name, avatar, birthday, city and sex through setters, with no getters. Unset Strings
 * stay null and an unset sex stays 0.
 */
package com.pelrorix.module_network.Dao;

public class BaseInfoPutDao {
    String name;
    String avatar;
    String birthday;
    String city;
    int sex;

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
