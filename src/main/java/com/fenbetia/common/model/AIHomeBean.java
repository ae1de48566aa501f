/*
 * Serializable category holding a list of album summaries, with a toString for both levels.
 */
package com.fenbetia.common.model;

import java.io.Serializable;
import java.util.List;

public class AIHomeBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed instances readable after class changes that
     * leave the serialized form compatible.
     */
    private static final long serialVersionUID = -7330387557451370439L;

    @Override
    public String toString() {
        return "AIHomeBean{" +
                "category='" + category + '\'' +
                ", albumList=" + albumList +
                '}';
    }

    public String category;

    public List<AlbumListBean> albumList;

    /**
     * Must stay Serializable, because albumList entries are serialized along with the outer bean.
     */
    public static class AlbumListBean implements Serializable {

        private static final long serialVersionUID = 8178492954949823903L;
        public int album_id;
        public String coverUrlSmall;
        public String title;

        @Override
        public String toString() {
            return "AlbumListBean{" +
                    "album_id=" + album_id +
                    ", coverUrlSmall='" + coverUrlSmall + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }


}
