package com.rallenex.themestore.datamanager;

class DataItemProducer {

    /**
     * Returns null for any other type value.
     */
    static DataItemFactory getFactory(int dataManagerType) {

        // 1 selects the layout item factory, 2 the content item factory
        if (1 == dataManagerType) {
            return LayoutItemFactory.getInstance();
        } else if (2 == dataManagerType) {
            return ContentItemFactory.getInstance();
        }

        return null;
    }
}
