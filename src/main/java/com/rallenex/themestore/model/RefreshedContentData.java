/*
 * Pairs a CategoryType list with a parallel Object array: the object at position i belongs to the
 * category at position i, so both must be built in the same order.
 */
package com.rallenex.themestore.model;

import com.rallenex.themestore.utilities.CategoryType;

import java.util.List;

public class RefreshedContentData {

  private final List<CategoryType> mCategoryTypeList;
  private final Object[] mObjects;

  public RefreshedContentData(List<CategoryType> categoryTypeList, Object[] objects) {
    mCategoryTypeList = categoryTypeList;
    mObjects = objects;
  }

  /**
   * Ad entries are read as a consecutive run starting at the first ADS position, with index as an
   * offset. With ADS at position 2 and index 1, this returns mObjects[3]. It returns null when
   * there is no ADS or the offset passes the array end.
   */
  public Object getAdData(int index) {
    int indexOfAds = mCategoryTypeList.indexOf(CategoryType.ADS);
    if ((indexOfAds >= 0) && (indexOfAds + index) < mObjects.length) { return mObjects[indexOfAds + index]; }
    return null;
  }

  public List<CategoryType> getCategoryTypeList() {
    return mCategoryTypeList;
  }

  /**
   * Returns the object for the category's first occurrence, or null if the list lacks it.
   */
  public Object getData(CategoryType categoryType) {
    int indexOfAds = mCategoryTypeList.indexOf(categoryType);
    if (indexOfAds >= 0) { return mObjects[indexOfAds]; }
    return null;
  }

}
