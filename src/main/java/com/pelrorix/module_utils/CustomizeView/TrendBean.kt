package com.pelrorix.module_utils.CustomizeView

import java.io.Serializable

/**
 * Serializable, so every field must stay serializable; all are primitives or String.
 */
class TrendBean : Serializable {
    var invalidNearworkWarnCount = 0           //无效负视持续次数
    var nearWorkWarnCount = 0                  //负视持续次数
        internal set
    var overLookWarnCount = 0                  //超高视距持续次数
        internal set
    var nearLookDis = 0                         //负视时距离
    var nearLookAngleZ = 0                         //负视时Z轴角度
    var nearLookLux = 0                          //负视时光照强度
    var trendId = 0                         //趋势id
        internal set
    /**
     * BaseChartView.drawData overwrites this in place, clamped into 0..maxY, so an out-of-range
     * reading is lost after the first draw.
     */
    var value = 0
    var type = 0                            //0 4 5 eye  1 6 emotion 2 c cure  3 7 0c rhythm
        internal set
    var time: String = ""                        //时间 年 月 日 时 分
    var date: String? = null                        //年月日
        internal set
    var isOutside =0                          //是否户外   1为户外
        internal set
    var readTime =0                           //阅读时长
        internal set
    var outsideTime = 0                       //户外时长
        internal set
    var problemCnt = 0                        //问题严重度
        internal set
    var pointValue = 0                          //用于曲线的绘制
    var judgeReason = 0                             //0 正常 1 疲劳 2 用眼不足  3 情感  4 治疗   5 节律
        internal set
    var describe: String? = null                    //描述
        internal set
    /**
     * Chart segments ending at a point with valid false are drawn as a dashed straight line
     * instead of a solid curve.
     */
    var valid = false                        //点是否有效
    var lux = 0                               //光照强度
        internal set
    var dis = 0                               //距离
        internal set
    var angleX = 0                            //X轴角度
        internal set
    var angleY = 0                            //Y轴角度
        internal set
    var angleZ = 0                            //Z轴角度
        internal set
    /**
     * Lists only some fields; the sensor and count fields are left out.
     */
    override fun toString(): String {
        return "TrendBean(trendId=$trendId, value=$value, type=$type, date=$date, pointValue=$pointValue, judgeReason=$judgeReason, describe=$describe, problemCnt=$problemCnt, valid=$valid)"
    }

}
