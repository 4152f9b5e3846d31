// Stand-in for Tencent's location SDK: fixes come from Android's GPS provider, addresses from android.location.Geocoder.
package com.tencent.map.geolocation

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class TencentLocation(val latitude: Double, val longitude: Double, val province: String?, val city: String?, val district: String?) {
    companion object {
        const val ERROR_OK = 0
        const val ERROR_UNAVAILABLE = 404
    }
}

interface TencentLocationListener {
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?)
    fun onStatusUpdate(name: String?, status: Int, desc: String?)
}

/**
 * This stub has no setters, unlike the SDK's request, which carries settings such as the update
 * interval and request level.
 */
class TencentLocationRequest {
    companion object {
        fun create() = TencentLocationRequest()
    }
}

class TencentLocationManager private constructor(private val context: Context) {
    private val locationManager = context.getSystemService(LocationManager::class.java)!!
    private val geocoder = Geocoder(context)
    private val updates = HashMap<TencentLocationListener, LocationListener>()

    companion object {
        private var userAgreed = false
        private var instance: TencentLocationManager? = null

        fun setUserAgreePrivacy(agree: Boolean) {
            userAgreed = agree
        }

        // One manager for the application.
        fun getInstance(context: Context): TencentLocationManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context == app } ?: TencentLocationManager(app).also { instance = it }
        }
    }

    /**
     * Neither request method reads its request argument, so fixes arrive as often as the GPS
     * provider gives them, with the interval fixed at zero.
     */
    fun requestSingleFreshLocation(request: TencentLocationRequest?, listener: TencentLocationListener, looper: Looper?): Int =
        request(listener, looper) { locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, it, looper) }

    // A listener registered again keeps its one Android listener, so it still gets each fix once.
    fun requestLocationUpdates(request: TencentLocationRequest, listener: TencentLocationListener, looper: Looper?): Int =
        request(listener, looper) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, updates.getOrPut(listener) { it }, looper)
        }

    fun removeUpdates(listener: TencentLocationListener) {
        updates.remove(listener)?.let { locationManager.removeUpdates(it) }
    }

    private fun request(listener: TencentLocationListener, looper: Looper?, start: (LocationListener) -> Unit): Int {
        val reason = when {
            !userAgreed -> "privacy not agreed"
            !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> "gps disabled"
            else -> null
        }
        if (reason != null) {
            Handler(looper ?: Looper.getMainLooper()).post { listener.onLocationChanged(null, TencentLocation.ERROR_UNAVAILABLE, reason) }
            return TencentLocation.ERROR_UNAVAILABLE
        }
        start(LocationListener { listener.onLocationChanged(toTencent(it), TencentLocation.ERROR_OK, "OK") })
        return TencentLocation.ERROR_OK
    }

    private fun toTencent(fix: Location): TencentLocation {
        val address = geocoder.getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
        return TencentLocation(fix.latitude, fix.longitude, address?.adminArea, address?.locality, address?.subLocality)
    }
}
