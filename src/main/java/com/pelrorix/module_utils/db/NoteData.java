package com.pelrorix.module_utils.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

/**
 * One record read from the device and kept until the server has accepted it: the phone time of
 * arrival (ms), the raw record bytes, the device type and the user it was read for.
 */
@Entity
public class NoteData {
    @Id(autoincrement = true)
    private Long id;
    private Long time;
    private byte[] byteData;
    private int type;
    private String userName;

    /**
     * Records of one notification arrive in the same millisecond, so the key is a separate id.
     */
    @Keep
    public NoteData(Long time, byte[] byteData, int type, String userName) {
        this.time = time;
        this.byteData = byteData;
        this.type = type;
        this.userName = userName;
    }

    @Generated
    public NoteData(Long id, Long time, byte[] byteData, int type, String userName) {
        this.id = id;
        this.time = time;
        this.byteData = byteData;
        this.type = type;
        this.userName = userName;
    }

    @Generated
    public NoteData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public byte[] getByteData() {
        return this.byteData;
    }

    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
