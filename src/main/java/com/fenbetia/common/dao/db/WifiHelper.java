/*
 * Saves and looks up Wi-Fi names and passwords in the WIFI_BEAN table through the greenDAO session
 * held by WifiApplication, behind a lazily created singleton. Saving either updates the first row
 * with the given name or inserts a new row.
 */
package com.fenbetia.common.dao.db;

import com.fenbetia.common.dao.WifiBean;
import com.fenbetia.common.dao.WifiBeanDao;
import com.fenbetia.common.util.WifiApplication;

import java.util.List;

public class WifiHelper {

    private static WifiHelper instance;

    private WifiHelper() {

    }

    public static WifiHelper getInstance() {
        if (instance == null) {
            synchronized (WifiHelper.class) {
                if (instance == null) {
                    instance = new WifiHelper();
                }
            }
        }
        return instance;
    }

    private WifiBeanDao getDao() {
        return WifiApplication.getInstance().getWifiDaoInstant().getWifiBeanDao();
    }


    /**
     * 查询
     */
    public List<WifiBean> queryWifi(String wi) {
        // Exact, case-sensitive name match. The result is an empty list when none match, and null
        // when no name could be read.
        if (wi == null) {
            return null;
        }
        List<WifiBean> likeBeans = getDao().queryBuilder().where(WifiBeanDao.Properties.WifiName.eq(wi)).list();
        return likeBeans;
    }


    /**
     * 更新
     */
    public void updataWifi(String wifiName, String wifiPwd) {
        // For example, saving ("Home", "b") when a row ("Home", "a") exists updates that row to
        // "b", and saving the same password again writes nothing. An unknown name inserts a row
        // whose id is assigned on insert. When several rows share a name, only the first match is
        // changed.
        List<WifiBean> wifiBeans = getDao().queryBuilder().where(WifiBeanDao.Properties.WifiName.eq(wifiName)).list();
        if (wifiBeans != null && wifiBeans.size() > 0) {
            WifiBean wifiBean = wifiBeans.get(0);
            if (!wifiBean.getWifiPwd().equals(wifiPwd)) {
                wifiBean.setWifiName(wifiName);
                wifiBean.setWifiPwd(wifiPwd);
                getDao().update(wifiBean);
            }
        } else {
            WifiBean wifiBean = new WifiBean();
            wifiBean.setWifiName(wifiName);
            wifiBean.setWifiPwd(wifiPwd);
            getDao().insert(wifiBean);
        }
    }

}
