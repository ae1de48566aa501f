/*
 * A greenDAO entity with an auto-assigned id plus a network name and its password.
 */
package com.fenbetia.common.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A saved Wi-Fi name and password, table "WIFI_BEAN" (see WifiBeanDao).
 */
@Entity
public class WifiBean {
    /**
     * Null until the entity is first inserted; the DAO then writes the new row id back here.
     */
    @Id(autoincrement = true)
    private Long id;
    private String wifiName;
    private String wifiPwd;

    public WifiBean(Long id, String wifiName, String wifiPwd) {
        this.id = id;
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
    }

    public WifiBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWifiName() {
        return this.wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPwd() {
        return this.wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }
}
