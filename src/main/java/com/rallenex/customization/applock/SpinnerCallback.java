/*
 * Called by SpinnerAdapter with the string of the row the user tapped.
 */
package com.rallenex.customization.applock;

/**
 * Receives the text of the item picked from the security question list.
 */
public interface SpinnerCallback {

    void onItemSelected(String spinnerText);
}
