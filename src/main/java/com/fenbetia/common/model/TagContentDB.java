/*
 * Tag entry that combines public advertisement fields and two flags with private name, uri, type,
 * parent, position and counter fields reached through accessors. equals and hashCode are
 * value-based over all thirteen fields.
 */
package com.fenbetia.common.model;

public class TagContentDB {
    public String adid;
    public String adtitle;
    public String imgurl;
    public String adtype;
    public String gotolink;
    public boolean isYZS;
    private String name;                //Tag名字
    private String uri;            //Tag之中的内容
    private String type;                //Tag的属性
    private String parentName;        //Tag父目录
    /**
     * position and counter are boxed Integers, so they can be null and are compared with equals
     * rather than ==.
     */
    private Integer position;            //在列表中的位置
    private Integer counter;                //计数器
    public boolean iserji;

    /**
     * Leaves the advertisement fields null and both flags false.
     */
    public TagContentDB(String name, String uri, String type,
                        String parentName, Integer position, Integer counter) {
        this.name = name;
        this.uri = uri;
        this.type = type;
        this.parentName = parentName;
        this.position = position;
        this.counter = counter;
    }

    /**
     * Sets only the name; every other field stays null or false.
     */
    public TagContentDB(String name) {
        this.name = name;
    }

    public TagContentDB() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentName() {
        return this.parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Integer getPosition() {
        return this.position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getCounter() {
        return this.counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a TagContentDB, even with the
        // same field values.
        if (o == null || getClass() != o.getClass()) return false;

        TagContentDB that = (TagContentDB) o;

        if (isYZS != that.isYZS) return false;
        if (iserji != that.iserji) return false;
        // Each object field is compared null-safely: two nulls match, but one null against a value
        // does not.
        if (adid != null ? !adid.equals(that.adid) : that.adid != null) return false;
        if (adtitle != null ? !adtitle.equals(that.adtitle) : that.adtitle != null) return false;
        if (imgurl != null ? !imgurl.equals(that.imgurl) : that.imgurl != null) return false;
        if (adtype != null ? !adtype.equals(that.adtype) : that.adtype != null) return false;
        if (gotolink != null ? !gotolink.equals(that.gotolink) : that.gotolink != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (parentName != null ? !parentName.equals(that.parentName) : that.parentName != null)
            return false;
        if (position != null ? !position.equals(that.position) : that.position != null)
            return false;
        return counter != null ? counter.equals(that.counter) : that.counter == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same thirteen fields as equals, so equal objects hash alike. For new
        // TagContentDB("a") every earlier field adds 0, the name step gives 97, and six more
        // multiplications by 31 wrap in int arithmetic to 188511137. Because every field is
        // mutable, changing one while the object is in a hash-based collection changes its hash.
        int result = adid != null ? adid.hashCode() : 0;
        result = 31 * result + (adtitle != null ? adtitle.hashCode() : 0);
        result = 31 * result + (imgurl != null ? imgurl.hashCode() : 0);
        result = 31 * result + (adtype != null ? adtype.hashCode() : 0);
        result = 31 * result + (gotolink != null ? gotolink.hashCode() : 0);
        result = 31 * result + (isYZS ? 1 : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (parentName != null ? parentName.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (counter != null ? counter.hashCode() : 0);
        result = 31 * result + (iserji ? 1 : 0);
        return result;
    }
}
