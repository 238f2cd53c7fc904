/*
 * Stand-in for Google Play services' Task (see com.google.android.gms.auth.api.signin.GoogleSignIn):
 * an outcome that is already known, its result or its exception.
 */
package com.google.android.gms.tasks

class Task<T> internal constructor(private val result: T?, val exception: Exception?) {
    val isSuccessful: Boolean
        get() = exception == null

    /** The result, or the task's exception thrown when it is of the given type. */
    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception)!!
            throw RuntimeException(exception)
        }
        return result
    }
}
