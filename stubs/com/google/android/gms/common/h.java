// Stand-in for Play services' GooglePlayServicesRepairableException
// (com.google.android.gms.common.GooglePlayServicesRepairableException), named as the decompiled
// code uses it: the real library is not served.
package com.google.android.gms.common;

public final class h extends Exception {
}
