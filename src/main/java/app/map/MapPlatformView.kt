/*
 * Hosts an embeddable map for Flutter, one instance per view id, each with its own method channel
 * for moveCameraTo and toMyLocation. It listens to app-wide activity lifecycle events to drive the
 * map view's lifecycle, and debounces camera changes so only the latest target is sent through
 * DataCallback. getView builds the map. With no creation params it enables my-location and starts
 * continuous updates; otherwise it centres on the given lat and lng. Each accepted fix moves the
 * camera and replaces the single marker, and dispose stops updates and unregisters the lifecycle
 * callbacks.
 */
package app.map

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.LocationSource
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * MapView组件
 * 管理TextureMapView生命周期相关方法的回调
 */
class MapPlatformView(
        context: Context,
        messenger: BinaryMessenger?,
        viewId: Int,
        creationParams: Any?,
        callback: DataCallback,
        tencentMapOptions: TencentMapOptions
) :
         PlatformView,Application.ActivityLifecycleCallbacks,MethodChannel.MethodCallHandler,LocationSource,TencentLocationListener
{
    // The pending debounced call; each camera change cancels and replaces it.
    var job: Job? = null

    val mapView: TextureMapView = TextureMapView(context, tencentMapOptions)
    private var marker: Marker? = null
    // mTencentMap and locationRequest are assigned only in getView, so method calls and location
    // work must come after getView has run.
    lateinit var mTencentMap:TencentMap
    private val methodChannel: MethodChannel
    // When present it must hold "lat" and "lng". Null selects live device location instead.
    private val initialPosition:Map<String,Double>?
    lateinit var locationRequest: TencentLocationRequest
    // Set by activate; onLocationChanged draws a fix only while this is non-null.
    private var locationListener: LocationSource.OnLocationChangedListener? = null
    val cameraListener:(CameraPosition?)->Unit


    init {
        methodChannel = MethodChannel(messenger, "com.dalteria.map/mapview_controller_${viewId}")
        // The cast is unchecked; the keys and values are first read in getView.
        initialPosition = creationParams as Map<String, Double>?
        Log.e("参数",creationParams.toString())
        methodChannel.setMethodCallHandler(this)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
        // 使用300毫秒防抖调用cameraListener
        cameraListener = debounce(300L, Dispatchers.Main, CameraChangeCallback(callback))
    }
    // Each call cancels the previous job and launches a new one that waits delayMillis and then
    // runs action with the latest argument. For example, with 300 ms and changes at 0, 100 and 250
    // ms, only one send happens, at about 550 ms, carrying the 250 ms position. The job field is
    // per instance, so all functions built here cancel one another.
    fun <T>debounce(delayMillis: Long,coroutineContext: CoroutineContext,action: (T) -> Unit):(T)->Unit{
        return object :(T) -> Unit{
            override fun invoke(p1: T) {
                job?.cancel()
                job=CoroutineScope(coroutineContext).launch {
                    delay(delayMillis)
                    action(p1)
                }
            }
        }
    }
    // Builds a JSON-style string with both numbers quoted. For example, a target of 31.2, 121.5
    // gives {"latitude":"31.2","longitude":"121.5"}, and a null position gives "null" for both.
    class CameraChangeCallback(private val callback: DataCallback):(CameraPosition?)->Unit {
        fun sendCameraPosition(position: CameraPosition?) {
            Log.e("搜索结果",position?.target.toString())
            val latitude = position?.target?.latitude
            val longitude = position?.target?.longitude;
            callback.onData("{\"latitude\":\"${latitude}\",\"longitude\":\"${longitude}\"}")
        }

        override fun invoke(position: CameraPosition?) {
            sendCameraPosition(position)
        }
    }
    private fun  onMapLoaded() {
        Log.e("map_loaded","loaded")
    }

    // The old marker is removed first, so this method leaves at most one marker on the map. The
    // camera jumps without animation.
    fun showLocation( latitude: Double,longitude: Double) {
        // 移除已有marker
        marker?.remove()
        // 更新地图到当前位置
        val latLng = LatLng(latitude, longitude)
        mTencentMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        marker=mTencentMap.addMarker(MarkerOptions(latLng))
    }

    // The map calls this once the view is set as location source. With no initialPosition, updates
    // are requested here as well as in getView.
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        locationListener=listener
        if(initialPosition==null){
            startLocationUpdates()
        }

    }

    // Stops updates but keeps locationListener, so a later fix from another request would still be
    // drawn.
    override fun deactivate() {
        LocationManagerHolder.manager?.get()?.removeUpdates(this)
    }

    override fun dispose() {
        mapView.onDestroy()
        LocationManagerHolder.manager?.get()?.removeUpdates(this)
        (mapView.context.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
    }
    override fun getView(): View {

        // Created with default settings before anything below can use it.
        locationRequest=TencentLocationRequest.create()
        // 初始化地图
        mTencentMap=mapView.map
        //添加地图加载完毕事件
        mTencentMap.addOnMapLoadedCallback {
            onMapLoaded()
        }
        mTencentMap.setMyLocationStyle(
                MyLocationStyle().apply {
                    myLocationType(2)
                }
        )
        mTencentMap.uiSettings.isScaleViewEnabled = false
        // Starting zoom level; it is also kept when showLocation moves the camera.
        mTencentMap.animateCamera(CameraUpdateFactory.zoomTo(16F))
        mTencentMap.setOnCameraChangeListener(object :TencentMap.OnCameraChangeListener{
            override fun onCameraChange(position: CameraPosition?) {
                // Every camera movement goes through the debounce; onCameraChangeFinished does
                // nothing.
                cameraListener(position)
            }

            override fun onCameraChangeFinished(position: CameraPosition?) {

            }

        })
        if(initialPosition==null){
            mTencentMap.setMyLocationEnabled(true)
            mTencentMap.setLocationSource(this)

            startLocationUpdates()
        }else{
            // With a given position, no location source is set, and the map stays on that point
            // until Dart moves it.
            showLocation(initialPosition["lat"]!!,initialPosition["lng"]!!)

        }

        return mapView
    }



   // 实时更新位置
    fun startLocationUpdates(){

        // Updates are delivered on the calling thread's looper. Nothing happens if the manager is
        // absent or has been collected.
        LocationManagerHolder.manager?.get()?.requestLocationUpdates(
                locationRequest,
                this,
                Looper.myLooper())
    }
    // 单次获取位置
    fun locateMe(){
        // 开启我的位置
        mTencentMap.setMyLocationEnabled(true)
        // 设置定位监听
        mTencentMap.setLocationSource(this)
        // Asks for one fresh fix. The answer arrives in onLocationChanged and is drawn only once
        // activate has set locationListener.
        LocationManagerHolder.manager?.get()
                ?.requestSingleFreshLocation(locationRequest, this, Looper.myLooper())
    }
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    // Any activity's destruction destroys this map view, not only its host activity.
    override fun onActivityDestroyed(activity: Activity) {
        mapView.onDestroy()
    }

    override fun onActivityPaused(activity: Activity) {
        mapView.onPause()
    }

    override fun onActivityResumed(activity: Activity) {
        mapView.onResume()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {
        mapView.onStart()
    }

    override fun onActivityStopped(activity: Activity) {
        mapView.onStop()
    }

    override fun onLocationChanged(
            location: TencentLocation?,
            error: Int,
            reason: String?
    ) {
        // Failed fixes, and fixes that arrive before activate, are ignored.
        if (error == TencentLocation.ERROR_OK && locationListener != null) {
            // 定位成功
            showLocation(location!!.latitude,location.longitude)
        }
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        // Arguments must be a list whose first element is latitude and second is longitude. The
        // my-location layer is turned off before the point is shown.
        if(call.method=="moveCameraTo"){
            val list = call.arguments as List<Double>
            Log.e("搜索结果",list.toString())
            mTencentMap.setMyLocationEnabled(false)
            showLocation(list[0],list[1])
            result.success("success")
        }
        if(call.method=="toMyLocation"){
            // Replies success at once, before any fix has arrived.
            locateMe()
            result.success("success")
        }
    }
}
