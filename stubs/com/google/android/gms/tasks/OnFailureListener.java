/* Stand-in for Google Play services tasks (a service not rebuilt here): the listener this app passes. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
