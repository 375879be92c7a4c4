package com.rallenex.installstatus.parcel;

/**
 * Item class of the CoreUpdater binder's parcels; ParcelableArrayHolder reads its elements with
 * this class's loader.
 */
public class ParcelableItem {
}
