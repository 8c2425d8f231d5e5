// Stand-in for Google Play services, which no registry here serves: not the real library.
package com.google.android.gms.common.api;

public final class Api {
}
