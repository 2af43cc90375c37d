package unnamed

import android.util.Log

/** Records a provider's payload problem that the caller handles by dropping the value; never throws. */
fun reportProviderError(message: String) {
    Log.w("MyHotpot", message)
}
