/*
 * Holds one int, page, behind a plain getter and setter; it is 0 until setPage is called.
 */
package com.rallenex.themestore.model;

/**
 * Base of the content items; page is not mapped from JSON and is only set in code, to the page
 * the item came from.
 */
public class ThemeStoreContentData {

    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

}
