/*
 * Paged list result holding items plus limit, offset, sort and total; each item nests its
 * announcer, a cover in three sizes and its last updated track.
 */
package com.fenbetia.common.model;

import java.util.List;

public class Data {

    /**
     * Holds one page; limit, offset and total are plain ints, and nothing here checks them against
     * each other or the list size.
     */
    public List<ItemsBean> items;

    public int limit;

    public int offset;

    public String sort;

    public int total;

    public static class ItemsBean {

        public AnnouncerBean announcer;

        public boolean can_download;

        public int category_id;

        public CoverBean cover;

        /**
         * created_at and updated_at are long, unlike most numeric fields here, so values beyond
         * the int range still fit.
         */
        public long created_at;

        /**
         * Typed as Object, so any value shape is accepted and callers must check its runtime type
         * before use.
         */
        public Object description;

        public int favorite_count;
        public int id;

        public int include_track_count;

        public String intro;

        public int is_finished;

        public boolean is_paid;

        public boolean is_records_desc;

        public boolean is_subscribe;

        public String kind;

        public LastUpdateTrackBean last_update_track;

        public int last_updated_track_id;

        public int play_count;

        public int share_count;

        public String short_intro;

        public int subscribe_count;

        public String tags;

        public String title;

        public boolean tracks_natural_ordered;

        public int uid;

        public long updated_at;

        public static class AnnouncerBean {

            public String avatar_url;
            public int id;
            public boolean is_verified;
            public String nickname;
            public int popularity;
            /**
             * tags and url are also Object-typed here, unlike the String tags fields on items and
             * tracks.
             */
            public Object tags;
            public Object url;
        }

        /**
         * The three size variants share the same height, url and width layout but are separate
         * classes, so they cannot be used in place of one another.
         */
        public static class CoverBean {

            public LargeBean large;

            public MiddleBean middle;

            public SmallBean small;

            public static class LargeBean {

                public int height;
                public String url;
                public int width;
            }

            public static class MiddleBean {

                public int height;
                public String url;
                public int width;
            }

            public static class SmallBean {

                public int height;
                public String url;
                public int width;
            }
        }

        /**
         * Track summary nested in each item; its image uses the same height, url and width layout
         * as the cover sizes.
         */
        public static class LastUpdateTrackBean {

            public int album_id;
            public boolean can_download;
            public int comment_count;
            public long created_at;
            public int duration;
            public int favorite_count;
            public int id;
            public ImageBean image;
            public String intro;
            public String kind;
            public int order_num;
            public int play_count;
            public int source;
            public String tags;
            public String title;
            public int uid;
            public long updated_at;

            public static class ImageBean {

                public int height;
                public String url;
                public int width;
            }
        }
    }
}
