/*
 * Holds the REST base address and string keys that label request types. As interface fields they
 * are implicitly public, static and final, so any class can read them as KarApi.NAME.
 */
package com.fenbetia.common.util;

public interface KarApi {
    /**
     * The stored value includes port 80 and ends with a slash, so a relative path can be appended
     * directly.
     */
    String BASEURL = "http://uc.example:80/rest/";

    String GETTOKENREQUEST="GETTOKENREQUEST";
    String REGISTACCOUNT="REGISTACCOUNT";
    String LOGINREQUEST="LOGINREQUEST";
    String CHECKACCOUNT="CHECKACCOUNT";
    String CODESENDED="CODESENDED";

    String GETUSERINFO="GETUSERINFO";

    String MYDEVICE="MYDEVICE";
    String RESETPASSWORD="RESETPASSWORD";
    String UBINDDEVICE="UBINDDEVICE";
    String GETKAR = "GETKAR";


    /**
     * 百度api相关
     */

    /**
     * 请求banner位内容
     */
    String GET_BANNER = "GET_BANNER";
    /**
     * 获取分类列表
     */
    String GET_CATEGORY = "GET_CATEGORY";
    /**
     * 获取热搜词
     */
    String HOT_WORD = "HOT_WORD";
    /**
     * 根据分类ID请求专辑列表
     */
    String GET_ALBUM = "GET_CATEGORY";
    /**
     * 根据专辑ID请求播放列表
     */
    String GET_CP = "GET_CP";

    //添加收藏
    String ADD_FAVORITE = "ADD_FAVORITE";
    //删除收藏
    String DELETE_FAVORITE = "DELETE_FAVORITE";
    //收藏详情
    String GET_COLLECTION = "GET_COLLECTION";
    //收藏更多
    String GET_COLLECTION_MORE = "GET_COLLECTION_MORE";
    //搜索
    String  GET_SEARCH = "GET_SEARCH";
    //搜索更多
    String  GET_SEARCH_MORE = "GET_SEARCH_MORE";
}
