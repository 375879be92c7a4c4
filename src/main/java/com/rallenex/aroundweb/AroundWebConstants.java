/*
 * String keys and path fragments shared by the around web code: a shared-URL key, history and
 * count keys, news, music and video paths, and a prefix.
 */
package com.rallenex.aroundweb;

public class AroundWebConstants {

    public static final String SRC_SHARED_URL = "src_shared_url";
    public static final String AROUND_DETAILS_HISTORY = "details_history";

    public static final String AROUND_DETAILS_COUNT = "around_details_count";

    public static final String NEWS = "/news";
    public static final String MUSIC = "/music";
    public static final String VIDEOS = "/video";
    public static final String URL = "url";

    public static final String PAGE_ID = "PageId";
    public static final String AROUND ="around_";
}
