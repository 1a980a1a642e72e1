package za.co.evberia.pay.lib.presentation.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Emits fn of both latest values, but only once both sources hold a non-null value.
 */
fun <A, B, R> LiveData<A>.and(other: LiveData<B>, fn: (A, B) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    val update = {
        val a = this.value
        val b = other.value
        if (a != null && b != null) {
            result.value = fn(a, b)
        }
    }
    result.addSource(this) { update() }
    result.addSource(other) { update() }
    return result
}

/**
 * Emits fn of both latest values whenever either source changes; a source without a value gives
 * null.
 */
fun <A, B, R> LiveData<A>.combineWith(other: LiveData<B>, fn: (A?, B?) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    result.addSource(this) { result.value = fn(this.value, other.value) }
    result.addSource(other) { result.value = fn(this.value, other.value) }
    return result
}

// Own JVM name: on the JVM it has the same signature as the extension form above.
@JvmName("combineWithSources")
fun <A, B, R> combineWith(first: LiveData<A>, second: LiveData<B>, fn: (A?, B?) -> R): LiveData<R> =
    first.combineWith(second, fn)

/**
 * Like combineWith over three sources.
 */
fun <A, B, C, R> LiveData<A>.combineWithTwo(
    second: LiveData<B>,
    third: LiveData<C>,
    fn: (A?, B?, C?) -> R?
): LiveData<R> {
    val result = MediatorLiveData<R>()
    val update = { result.value = fn(this.value, second.value, third.value) }
    result.addSource(this) { update() }
    result.addSource(second) { update() }
    result.addSource(third) { update() }
    return result
}

/**
 * Passes a value on only after the source has been quiet for ms milliseconds; a newer value
 * within that window replaces the pending one.
 */
fun <T> LiveData<T>.debounce(ms: Long): MediatorLiveData<T> {
    val result = MediatorLiveData<T>()
    val handler = Handler(Looper.getMainLooper())
    var pending: Runnable? = null
    result.addSource(this) { value ->
        pending?.let { handler.removeCallbacks(it) }
        val runnable = Runnable { result.value = value }
        pending = runnable
        handler.postDelayed(runnable, ms)
    }
    return result
}
