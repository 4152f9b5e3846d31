// Stand-in for Tencent's map SDK (model types): plain values, nothing is drawn.
package com.tencent.tencentmap.mapsdk.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

class MarkerOptions(val position: LatLng)

class Marker(val position: LatLng, private val markers: MutableList<Marker>) {
    fun remove() {
        markers.remove(this)
    }
}

class MyLocationStyle {
    var myLocationType = 0
        private set

    fun myLocationType(type: Int): MyLocationStyle = apply { myLocationType = type }
}
