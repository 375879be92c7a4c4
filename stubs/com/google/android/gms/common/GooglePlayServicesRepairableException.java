// Stand-in for Play services' GooglePlayServicesRepairableException: the real library is not
// served.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
}
