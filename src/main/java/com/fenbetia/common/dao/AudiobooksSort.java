package com.fenbetia.common.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One story file of a class list. Filled by Gson from the server (field names are the JSON names)
 * and cached in table "AUDIOBOOKS_SORT", where sortid holds the cache key.
 */
@Entity
public class AudiobooksSort {
    @Id(autoincrement = true)
    private Long id;
    private Long fileid;
    private String filetitle;
    private String url;
    public String filetime;
    public String delstatus;
    public String iscollection;
    private String sortid;
    /** Selection in the delete mode of the list; not stored. */
    @Transient
    public boolean check;

    public AudiobooksSort(Long id, Long fileid, String filetitle, String url, String filetime,
                          String delstatus, String iscollection, String sortid) {
        this.id = id;
        this.fileid = fileid;
        this.filetitle = filetitle;
        this.url = url;
        this.filetime = filetime;
        this.delstatus = delstatus;
        this.iscollection = iscollection;
        this.sortid = sortid;
    }

    public AudiobooksSort() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFileid() {
        return this.fileid;
    }

    public void setFileid(Long fileid) {
        this.fileid = fileid;
    }

    public String getFiletitle() {
        return this.filetitle;
    }

    public void setFiletitle(String filetitle) {
        this.filetitle = filetitle;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFiletime() {
        return this.filetime;
    }

    public void setFiletime(String filetime) {
        this.filetime = filetime;
    }

    public String getDelstatus() {
        return this.delstatus;
    }

    public void setDelstatus(String delstatus) {
        this.delstatus = delstatus;
    }

    public String getIscollection() {
        return this.iscollection;
    }

    public void setIscollection(String iscollection) {
        this.iscollection = iscollection;
    }

    public String getSortid() {
        return this.sortid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    /** The same file (ClassesListActivity.removeDuplicate drops repeated rows of a cached list). */
    @Override
    public boolean equals(Object o) {
        return o instanceof AudiobooksSort && fileid != null && fileid.equals(((AudiobooksSort) o).fileid);
    }

    @Override
    public int hashCode() {
        return fileid == null ? 0 : fileid.hashCode();
    }
}
