/*
 * Holds one process-wide, weakly referenced location manager. init records the privacy consent and
 * stores the manager. Callers must null-check, because manager is null before init and may be
 * cleared by garbage collection.
 */
package app.map

import android.content.Context
import com.tencent.map.geolocation.TencentLocationManager
import java.lang.ref.WeakReference

object LocationManagerHolder {

    val manager: WeakReference<TencentLocationManager>?
        get() = sharedManager

    /**
     * 持有一个弱引用
     */
    private var sharedManager: WeakReference<TencentLocationManager>? = null

    fun init(context: Context?, isAgree: Boolean) {
        if (context == null) {
            return
        }
        TencentLocationManager.setUserAgreePrivacy(isAgree)
        sharedManager = WeakReference(TencentLocationManager.getInstance(context))
    }
}
