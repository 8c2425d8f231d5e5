// Stand-in for Google Play services, which no registry here serves: not the real library.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
