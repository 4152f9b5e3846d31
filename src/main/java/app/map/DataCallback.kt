/*
 * Receives each update as a single string and decides for itself where to forward it.
 */
package app.map

/**
 * 地图相机位置回调，数据经 FlutterLocationPlugin.sendData 发给 Dart
 */
interface DataCallback {
    fun onData(data: String)
}
