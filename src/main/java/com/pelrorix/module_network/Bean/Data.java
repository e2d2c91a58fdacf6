/*
 * Holds one response payload from the network layer as a serializable bean. Its fields cover
 * account details, device settings, warning counts, daily readings with their trend lists, and eye
 * examination values. Only token and authCode have setters; every other field can be filled only
 * by writing it directly, from this package or by reflection. A field that is never assigned keeps
 * its Java default: 0 for int, false for boolean, and null for String, Boolean, Long and every
 * List. So a caller cannot tell a missing number from a real zero.
 */
package com.pelrorix.module_network.Bean;

import com.pelrorix.module_utils.CustomizeView.TrendBean;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable lets an instance be written whole by Java serialization. That succeeds
 * only if the list objects held in the fields, and their elements, are serializable too.
 */
public class Data implements Serializable{
    String link;
    String token;
    boolean warnCountChange;
    String appVersion;
    int flag;
    /**
     * These ints, from aux20 through disOffset, share their names with the fields of
     * FwBindInfoDao. That class's constructor takes them in a different order, so match them by
     * name when building one from the other.
     */
    int aux20;
    int aux30;
    int aux40;
    int aux50;
    int aux60;
    int writeBack;
    boolean hasValidData;
    int baseProx;
    int nearWorkProx;
    int overLookProx;
    int disOffset;
    int invalidMinDist;
    int invalidMaxDist;
    /**
     * Boxed Boolean, so it stays null when unset, unlike the primitive fields around it.
     */
    Boolean real;
    int judgeReason ;
    int overWarnCount ;
    int nearWarnCountSmart;
    int tired ;
    int nearWarnCountAll ;
    /**
     * Kept as text, unlike lastUpdateTime, which is a nullable Long; neither value is parsed or
     * checked here.
     */
    String lastSyncTime;
    int itemValueSum ;
    /**
     * An int here but a String in UserPostDao, so moving it across needs a conversion; for
     * example, String.valueOf(4821) gives "4821".
     */
    int authCode;
    int overLookWarnCount;
    int nearWorkWarnAllCount ;
    int overLookWarn;
    int nearWorkWarnAll;
    String avatar ;
    String name ;
    String birthday ;
    String city ;
    String description;
    int sex;
    int nearWorkWarnSmart;
    int outsideTime ;
    int overview;
    int nearWorkWarnCount ;
    int dis ;
    int angle ;
    /**
     * Every List field starts null, and each list getter returns the stored reference itself with
     * no copy. Callers must null-check the result, and any change they make to the returned list
     * is seen by this object.
     */
    List<TrendBean> trendList;
    List<TrendBean>  shakeListSmart;
    int lux ;
    int readTime ;
    int hasPreDay;
    int hasNextDay ;
    int state;
    Long lastUpdateTime;
    List<ProblemBean> problemList ;
    List<TrendBean>  list;
    List<TrendBean>  disList;
    List<TrendBean>  luxList;
    List<TrendBean>  angleList;
    List<TrendBean>  outsideList;
    List<TrendBean>  tiredList;
    List<TrendBean> disDescribeList;
    List<TrendBean> luxDescribeList;
    List<TrendBean> tiredDescribeList;
    List<TrendBean> angleDescribeList;
    List<TrendBean> outsideDescribeList;
    List<TrendBean>  overList;
    List<TrendBean>  nearListSmart;
    List<TrendBean>  shakeListAll;
    List<TrendBean>  nearListAll;
    List<TrendBean>  cardList;
    /**
     * The only private field, so outside code reaches it solely through getAutoCompletedTrendList.
     * The package-private fields can also be read directly from within this package.
     */
    private List<TrendBean>  autoCompletedTrendList;
    /**
     * These values are kept as strings exactly as received, and nothing in this class parses them.
     * Any formatting or numeric check has to happen at the caller.
     */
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
    String kchmLeft ;
    String kchmRight;
    String axlLeft;
    String axlRight;
    String pd ;
    String pn;
    String ac;
    String bcc;
    String pra ;
    String nra ;
    String senLeft ;
    String senRight    ;
     String senDouble ;
    String diopLeft;
    String diopRight ;
    String pupil;
    String ucvaLeft ;
    String ucvaRight;
    String spectLeft;
    String spectRight ;
    String bscvaLeft ;
    String bscvaRight ;
    String eyeHealth ;

    public String getLink() {
        return link;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getFlag() {
        return flag;
    }

    public String getDescription() {
        return description;
    }

    public int getDisOffset() {
        return disOffset;
    }

    public int getInvalidMinDist() {
        return invalidMinDist;
    }

    public int getInvalidMaxDist() {
        return invalidMaxDist;
    }

    /**
     * Returns the boxed value as is; unboxing it into a boolean at a caller throws
     * NullPointerException when the field was never set.
     */
    public Boolean getReal() {
        return real;
    }

    public int getBaseProx() {
        return baseProx;
    }

    public int getNearWorkProx() {
        return nearWorkProx;
    }

    public int getOverLookProx() {
        return overLookProx;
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

    public int getJudgeReason() {
        return judgeReason;
    }

    public int getOverWarnCount() {
        return overWarnCount;
    }

    public int getNearWarnCountSmart() {
        return nearWarnCountSmart;
    }

    public int getNearWarnCountAll() {
        return nearWarnCountAll;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public int getTired() {
        return tired;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getItemValueSum() {
        return itemValueSum;
    }

    public int getOverLookWarnCount() {
        return overLookWarnCount;
    }

    public int getNearWorkWarnAllCount() {
        return nearWorkWarnAllCount;
    }

    public int getOverLookWarn() {
        return overLookWarn;
    }

    public int getNearWorkWarnAll() {
        return nearWorkWarnAll;
    }

    public int getNearWorkWarnSmart() {
        return nearWorkWarnSmart;
    }

    public int getOverview() {
        return overview;
    }

    /**
     * Primitive boolean, so this returns false both when the payload said false and when the field
     * was never set.
     */
    public boolean isHasValidData() {
        return hasValidData;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public int getSex() {
        return sex;
    }

    public int getOutsideTime() {
        return outsideTime;
    }

    public int getNearWorkWarnCount() {
        return nearWorkWarnCount;
    }

    public int getDis() {
        return dis;
    }

    public List<TrendBean> getTrendList() {
        return trendList;
    }

    public int getAngle() {
        return angle;
    }

    public List<TrendBean> getList() {
        return list;
    }

    public boolean isWarnCountChange() {
        return warnCountChange;
    }

    public List<TrendBean> getDisList() {
        return disList;
    }

    public List<TrendBean> getLuxList() {
        return luxList;
    }

    public List<TrendBean> getAngleList() {
        return angleList;
    }

    public List<TrendBean> getOutsideList() {
        return outsideList;
    }

    public List<TrendBean> getTiredList() {
        return tiredList;
    }

    public List<TrendBean> getDisDescribeList() {
        return disDescribeList;
    }

    public List<TrendBean> getLuxDescribeList() {
        return luxDescribeList;
    }

    public List<TrendBean> getTiredDescribeList() {
        return tiredDescribeList;
    }

    public List<TrendBean> getAngleDescribeList() {
        return angleDescribeList;
    }

    public List<TrendBean> getOutsideDescribeList() {
        return outsideDescribeList;
    }

    public List<TrendBean> getOverList() {
        return overList;
    }

    public List<TrendBean> getNearListSmart() {
        return nearListSmart;
    }

    public List<TrendBean> getShakeListSmart() {
        return shakeListSmart;
    }

    public List<TrendBean> getShakeListAll() {
        return shakeListAll;
    }

    public List<TrendBean> getNearListAll() {
        return nearListAll;
    }

    public List<TrendBean> getCardList() {
        return cardList;
    }

    public List<TrendBean> getAutoCompletedTrendList() {
        return autoCompletedTrendList;
    }


    public String getFathDiopLeft() {
        return fathDiopLeft;
    }

    public String getFathDiopRight() {
        return fathDiopRight;
    }

    public String getMothDiopLeft() {
        return mothDiopLeft;
    }

    public String getMothDiopRight() {
        return mothDiopRight;
    }

    public String getGrandpaDiopLeft() {
        return grandpaDiopLeft;
    }

    public String getGrandpaDiopRight() {
        return grandpaDiopRight;
    }

    public String getGrandmaDiopLeft() {
        return grandmaDiopLeft;
    }

    public String getGrandmaDiopRight() {
        return grandmaDiopRight;
    }

    /**
     * The getter keeps the lowercase m after get, matching the field name, so lookups by getter
     * name must use this exact spelling.
     */
    public String getmGrandmaDiopLeft() {
        return mGrandmaDiopLeft;
    }

    public String getmGrandmaDiopRight() {
        return mGrandmaDiopRight;
    }

    public String getmGrandpaDiopLeft() {
        return mGrandpaDiopLeft;
    }

    public String getmGrandpaDiopRight() {
        return mGrandpaDiopRight;
    }

    public String getKchmLeft() {
        return kchmLeft;
    }

    public String getKchmRight() {
        return kchmRight;
    }

    public String getAxlLeft() {
        return axlLeft;
    }

    public String getAxlRight() {
        return axlRight;
    }

    public String getPd() {
        return pd;
    }

    public String getPn() {
        return pn;
    }

    public String getAc() {
        return ac;
    }

    public String getBcc() {
        return bcc;
    }

    public String getPra() {
        return pra;
    }

    public String getNra() {
        return nra;
    }

    public String getSenLeft() {
        return senLeft;
    }

    public String getSenRight() {
        return senRight;
    }

    public String getSenDouble() {
        return senDouble;
    }

    public String getDiopLeft() {
        return diopLeft;
    }

    public String getDiopRight() {
        return diopRight;
    }

    public String getPupil() {
        return pupil;
    }

    public String getUcvaLeft() {
        return ucvaLeft;
    }

    public String getUcvaRight() {
        return ucvaRight;
    }

    public String getSpectLeft() {
        return spectLeft;
    }

    public String getSpectRight() {
        return spectRight;
    }

    public String getBscvaLeft() {
        return bscvaLeft;
    }

    public String getBscvaRight() {
        return bscvaRight;
    }

    public String getEyeHealth() {
        return eyeHealth;
    }

    public int getLux() {
        return lux;
    }

    public int getReadTime() {
        return readTime;
    }

    public int getHasPreDay() {
        return hasPreDay;
    }

    public int getHasNextDay() {
        return hasNextDay;
    }

    public List<ProblemBean> getProblemList() {
        return problemList;
    }

    /**
     * May return null when no time was set, so assigning the result to a long without a check
     * throws NullPointerException.
     */
    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    /**
     * Overwrites the stored token with no check; passing null clears it, and getToken then returns
     * null.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getAuthCode() {
        return authCode;
    }

    /**
     * Replaces the code on an existing instance; any int is accepted, including 0, which is also
     * the value when the field was never set.
     */
    public void setAuthCode(int authCode) {
        this.authCode = authCode;
    }
}
