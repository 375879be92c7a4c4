package com.rallenex.common.model.games;

import com.google.a.a.c_2;

public class GamesBaseUrl {


    @c_2(a = "name")
    private String name;
    @c_2(a = "url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }


}
