/*
 * Reads and writes AudiobooksSort rows through the greenDAO session held by WifiApplication,
 * behind a lazily created singleton. Queries match on the sortid column. Deleting or updating
 * first queries the matching rows and then changes each one by its key.
 */
package com.fenbetia.common.dao.db;

import com.fenbetia.common.dao.AudiobooksSort;
import com.fenbetia.common.dao.AudiobooksSortDao;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.WifiApplication;

import java.util.List;

public class RealmHelper {

    private static RealmHelper instance;

    private RealmHelper() {

    }

    public static RealmHelper getInstance() {
        if (instance == null) {
            // The second null test inside the lock keeps two threads that both passed the first
            // test from each building an instance.
            synchronized (RealmHelper.class) {
                if (instance == null) {
                    instance = new RealmHelper();
                }
            }
        }
        return instance;
    }

    private AudiobooksSortDao getDao() {
        // The DAO is fetched from the application on every call rather than cached here.
        return WifiApplication.getInstance().getAudioListDaoInstant().getAudiobooksSortDao();
    }

    public void insertAudiobooksBean(AudiobooksSort audiobooksSort) {
        getDao().insert(audiobooksSort);
    }

    /**
     * 查询
     */
    public List<AudiobooksSort> queryAudiobooksSort(String fileId) {
        List<AudiobooksSort> likeBeans = getDao().queryBuilder().where(AudiobooksSortDao.Properties.Sortid.eq(fileId)).list();
        return likeBeans;
    }

    public void deleteLikeBean(String fileId) {
        // Deletes every row whose sortid equals fileId, with one deleteByKey call per row, and
        // deletes nothing when no row matches.
        List<AudiobooksSort> likeBeans = queryAudiobooksSort(fileId);
        if (likeBeans != null && likeBeans.size() > 0) {
            for (AudiobooksSort likeBean : likeBeans) {
                getDao().deleteByKey(likeBean.getId());
            }
        }
    }

    /**
     * 更新是否收藏
     */
    public void updaCollectionforAudiobooksSortBean(long fileId, String isC) {
        // With no stored "userId", the pattern becomes "%null%". Every matching row is updated,
        // and an empty result leaves nothing to update.
        String userid = Sp.getString("userId", null);
        List<AudiobooksSort> audiobooksSorts = getDao().queryBuilder().where(AudiobooksSortDao.Properties.Fileid.eq(fileId), AudiobooksSortDao.Properties.Sortid.like("%" + userid + "%")).list();
        for (AudiobooksSort audiobooksSort : audiobooksSorts) {
            audiobooksSort.setIscollection(isC);
            // greenDAO's update writes every column of the entity back by its key, not just the
            // collection flag.
            getDao().update(audiobooksSort);
        }
    }


}
