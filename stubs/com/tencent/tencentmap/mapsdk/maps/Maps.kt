// Stand-in for Tencent's map SDK: the map keeps its camera, markers, my-location layer and lifecycle state and calls back as a map does; it draws nothing.
package com.tencent.tencentmap.mapsdk.maps

import android.content.Context
import android.view.View
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle

class TencentMapOptions

class TextureMapView(context: Context, options: TencentMapOptions) : View(context) {
    val map = TencentMap()
    var state = "created"
        private set

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        map.loaded()
    }

    fun onStart() { state = "started" }
    fun onResume() { state = "resumed" }
    fun onPause() { state = "paused" }
    fun onStop() { state = "stopped" }
    fun onDestroy() { state = "destroyed" }
}

class CameraUpdate(val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate { it.copy(target = latLng) }
    fun zoomTo(zoom: Float) = CameraUpdate { it.copy(zoom = zoom) }
}

interface LocationSource {
    fun activate(listener: OnLocationChangedListener?)
    fun deactivate()

    /**
     * This stub gives the listener no methods, so a location source cannot pass fixes to the map;
     * in the SDK, this listener takes each new location for the my-location layer.
     */
    interface OnLocationChangedListener
}

class UiSettings {
    var isScaleViewEnabled = true
}

class TencentMap {
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 10f)
        private set
    val markers = ArrayList<Marker>()
    val uiSettings = UiSettings()
    var myLocationStyle = MyLocationStyle()
        private set
    var isMyLocationEnabled = false
        private set
    private var isLoaded = false
    private val loadedCallbacks = ArrayList<OnMapLoadedCallback>()
    private var cameraListener: OnCameraChangeListener? = null
    private var locationSource: LocationSource? = null
    private var activeSource: LocationSource? = null

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinished(position: CameraPosition?)
    }

    internal fun loaded() {
        isLoaded = true
        loadedCallbacks.forEach { it.onMapLoaded() }
    }

    fun addOnMapLoadedCallback(callback: OnMapLoadedCallback) {
        loadedCallbacks.add(callback)
        if (isLoaded) callback.onMapLoaded()
    }

    fun setMyLocationStyle(style: MyLocationStyle) {
        myLocationStyle = style
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
        cameraListener?.onCameraChange(cameraPosition)
        cameraListener?.onCameraChangeFinished(cameraPosition)
    }

    /**
     * This stub applies the update at once, with one change callback and one finished callback,
     * unlike the SDK, which animates the move over time.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions) = Marker(options.position, markers).also { markers.add(it) }

    fun setMyLocationEnabled(enabled: Boolean) {
        isMyLocationEnabled = enabled
        updateLocationSource()
    }

    fun setLocationSource(source: LocationSource?) {
        locationSource = source
        updateLocationSource()
    }

    // The source is active, once, while my-location is on and a source is set.
    private fun updateLocationSource() {
        val wanted = if (isMyLocationEnabled) locationSource else null
        if (wanted === activeSource) return
        activeSource?.deactivate()
        activeSource = wanted
        wanted?.activate(object : LocationSource.OnLocationChangedListener {})
    }
}
