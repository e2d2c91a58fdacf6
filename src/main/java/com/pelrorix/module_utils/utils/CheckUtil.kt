/*
 * Validates form input strings, returning 0 for success, 1 for a rule violation and -1 for blank
 * input; isMobileNO returns a Boolean instead. Inputs are trimmed of every character up to and
 * including space, and a null passed to checkUsername, checkPassword, checkPasswordAgain or
 * checkSex throws at the !! rather than returning -1.
 */
package com.pelrorix.module_utils.utils

import android.text.TextUtils

object CheckUtil {
    //失败
    private val RETURN_ERROR = 1
    //成功
    private val RETURN_SUCCESS = 0
    //空指针
    private val RETURN_NULL = -1

    /**
     * 检测用户名合法性
     */
    fun checkUsername(username: String?): Int {
        val ret: Int
        val uname = username!!.trim { it <= ' ' }
        if ("" == uname) {
            ret = RETURN_NULL
        } else {
            ret = RETURN_SUCCESS
        }
        return ret
    }

    /*** 验证手机号非空  */
    fun isMobileNO(mobiles: String): Boolean {
        // This only checks for non-empty input, so "abc" returns true.
        return !TextUtils.isEmpty(mobiles)
    }

    /**
     * 检测验证码合法性
     */
    fun checkCode(code: String?): Int {
        val ret: Int
        // The code is not trimmed, so " " returns RETURN_SUCCESS.
        if (code == null || "" == code) {
            ret = RETURN_NULL
        } else {
            ret = RETURN_SUCCESS
        }
        return ret
    }

    /**
     * 检测密码合法性
     */
    fun checkPassword(password: String?): Int {
        val ret: Int

        val psw = password!!.trim { it <= ' ' }

        if ("" == psw) {
            ret = RETURN_NULL
        } else {
            // Length is counted after trimming: " abc12 " becomes "abc12", which has 5 characters,
            // so this returns 1.
            if (psw.length < 6 || psw.length > 12) {
                ret = RETURN_ERROR
            } else {
                ret = RETURN_SUCCESS
            }
        }

        return ret
    }

    /**
     * 密码二次确认
     */
    fun checkPasswordAgain(password: String, passwordAgain: String?): Int {
        val ret: Int

        val psw = password.trim { it <= ' ' }
        val again = passwordAgain!!.trim { it <= ' ' }

        // Only the confirmation is tested for blank; a blank password with "abc" as the
        // confirmation returns 1.
        if ("" == again) {
            ret = RETURN_NULL
        } else {
            if (psw != again) {
                ret = RETURN_ERROR
            } else {
                ret = RETURN_SUCCESS
            }
        }

        return ret
    }

    /**
     * 检测性别合法性
     */
    fun checkSex(userSex: String?): Int {
        val ret: Int
        val sex = userSex!!.trim { it <= ' ' }
        // Matching is case-sensitive, so "male" returns 1.
        ret = when (sex) {
            "" -> RETURN_NULL
            "女", "Female" -> RETURN_SUCCESS
            "男", "Male" -> RETURN_SUCCESS
            else -> RETURN_ERROR
        }
        return ret
    }
}
