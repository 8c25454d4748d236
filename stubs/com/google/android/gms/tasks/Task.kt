// Stand-in for Google's Task: it is already complete when made, with a result or a failure, and a
// listener added to it runs at once.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (exception != null) listener.onFailure(exception)
        return this
    }

    companion object {
        /** Runs the work now and keeps its result, or what it threw. */
        fun <T> run(work: () -> T): Task<T> =
            try { Task(work(), null) } catch (e: Exception) { Task(null, e) }
    }
}
