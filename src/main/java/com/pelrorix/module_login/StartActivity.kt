package com.pelrorix.module_login

// 权限请求码
private val HASPERMISSION = 10000
