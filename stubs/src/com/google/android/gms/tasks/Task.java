/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task: a finished operation and
 * whether it succeeded.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();
}
