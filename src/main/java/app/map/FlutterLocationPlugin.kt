/*
 * Connects Flutter to the native location and map code. A method channel answers "init" and
 * one-shot location requests, an event channel streams text from map views to Dart, and a
 * platform-view factory lets Dart embed maps. The activity is kept only to reach an application
 * context, so "init" does nothing unless an activity is attached. Map views push camera data
 * through the DataCallback into sendData, which moves to the main looper and hands it to the
 * current event sink; with no listener the data is dropped.
 */
package app.map

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterLocationPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private lateinit var channel: MethodChannel
    private lateinit var eventChannel: EventChannel
    /**
     * Set by onListen and cleared by onCancel; null means no Dart side is listening.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Follows attach and detach, including across configuration changes, where it is briefly null
     * between detach and reattach.
     */
    private var activity: Activity? = null


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "com.dalteria.map/location")
        channel.setMethodCallHandler(this)

        eventChannel = EventChannel(binding.binaryMessenger, "com.dalteria.map/mapview_listener")
        eventChannel.setStreamHandler(this);
        // map组件
        binding.platformViewRegistry.registerViewFactory("com.dalteria.map/mapview",MapViewFactory(object:DataCallback{
            override fun onData(data: String) {
                sendData(data)
            }
        },binding.binaryMessenger))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the method handler is cleared here; the event channel handler stays set.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "requestLocation" -> requestLocation(result)
            "init" -> {
                // Replies success whether or not an activity was attached and the manager was
                // actually initialised.
                initPrivacyStatus()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun initPrivacyStatus(){
        activity?.applicationContext?.let {
            LocationManagerHolder.init(it, true)
        }
    }

    private fun requestLocation(result: MethodChannel.Result) {

        // A fix is requested only after init has stored a manager that is still reachable, and the
        // reply is delivered on the main looper. Without one, every field is answered as null.
        LocationManagerHolder.manager?.get()?.requestSingleFreshLocation(
            null, LocationCallback(result), Looper.getMainLooper()
        ) ?: LocationCallback(result).onLocationChanged(null, TencentLocation.ERROR_UNAVAILABLE, null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * A configuration change is handled as a plain detach followed by a reattach.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }




    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        Log.e("EventSink", "onListen");
        eventSink = events;
    }

    override fun onCancel(arguments: Any?) {
        Log.e("EventSink", "onCancel");
        eventSink = null;
    }
    /**
     * Turns one location reply into a map keyed province, city, district, latitude and longitude.
     * The error code and reason are not read, so a failed fix gives a map of nulls. It replies on
     * every onLocationChanged call, and a Flutter Result may be answered only once, so it fits
     * single requests only.
     */
    class LocationCallback(private val result: MethodChannel.Result) : TencentLocationListener {
        override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
            val locationMap = HashMap<String, Any?>()
            locationMap["province"] = location?.province
            locationMap["city"] = location?.city
            locationMap["district"] = location?.district
            locationMap["latitude"] = location?.latitude
            locationMap["longitude"] = location?.longitude
            result.success(locationMap)
        }

        /**
         * Status changes are only logged and never reach Dart.
         */
        override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
            Log.e("map-->", "$name--$status--$desc")
        }
    }



    fun sendData(data: String) {
        // EventSink must be called on the platform thread. The sink is read when the post runs, so
        // data is lost if the sink is cancelled in between.
        Handler(Looper.getMainLooper()).post {
            eventSink?.success(data);
        }
    }
}
