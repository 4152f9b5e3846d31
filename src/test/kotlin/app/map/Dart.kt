/*
 * Drives the app under Robolectric the way the Dart side and the device would. Each step does one
 * thing: it invokes a channel method, creates or disposes the platform view, moves the activity
 * through its lifecycle, advances the main looper's clock or simulates a GPS fix with a known
 * address. After every step the main looper is idled so posted work runs. For steps that touch the
 * map, the camera, markers, my-location flag and view state are then printed. Every printed line,
 * including answers and stream events, is appended to out in order, and the tests compare against
 * that list.
 */
package app.map

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.dalteria.xiaocan.MainActivity
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

/**
 * The Dart side and the device, for MapExample and the tests: starts MainActivity, listens on the
 * map listener channel and runs steps, printing each answer, event and what the map shows.
 */
class Dart {
    /**
     * setup() takes the activity through create, start, resume and being made visible, so a view
     * added later is attached to a window at once.
     */
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val engine get() = activity.get().flutterEngine!!
    /**
     * The application's own LocationManager. The location stub reads the same one through the
     * application context, so shadowing it here sets what the app sees.
     */
    val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)!!
    val out = ArrayList<String>()
    /**
     * The last view created. It is kept after dispose, so later steps still print its state.
     */
    private var map: TextureMapView? = null

    init {
        // A new start holds no location manager yet.
        LocationManagerHolder::class.java.getDeclaredField("sharedManager").apply { isAccessible = true }.set(null, null)
        // Every event from the map listener becomes an event line. If no handler is set on that
        // channel yet, listen does nothing.
        engine.binaryMessenger.listen("com.dalteria.map/mapview_listener", null, object : EventChannel.EventSink {
            override fun success(event: Any?) = say("event $event")
        })
    }

    fun say(line: String) {
        println(line)
        out.add(line)
    }

    fun run(calls: String) = calls.split(";").filter { it.isNotBlank() }.forEach { step(it) }

    fun step(step: String) {
        // For example, fix:30.2/120.1/A/B/C gives the name fix and the args 30.2, 120.1, A, B and
        // C. A bare view leaves only an empty first arg, which the view branch reads as no point.
        val name = step.substringBefore(":")
        val args = step.substringAfter(":", "").split("/")
        // A lambda, so steps that carry no numbers never parse them.
        val point = { listOf(args[0].toDouble(), args[1].toDouble()) }
        // Location calls and cancel leave the map alone, so they print no map line.
        var touchesMap = true
        // wait advances the paused main looper's clock and runs delayed work, such as debounced
        // camera events. Other steps only run what is already due, at the idle below.
        when (name) {
            "view" -> {
                val params = if (args[0].isEmpty()) null else mapOf("lat" to point()[0], "lng" to point()[1])
                // Id 0 matches the controller channel name ending in _0 used by the steps below.
                engine.platformViewRegistry.create("com.dalteria.map/mapview", 0, params)
                map = activity.get().findViewById(0)
            }
            "moveCameraTo" -> call("com.dalteria.map/mapview_controller_0", name, point())
            "toMyLocation" -> call("com.dalteria.map/mapview_controller_0", name, null)
            "fix" -> fix(point()[0], point()[1], args[2], args[3], args[4])
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(args[0].toLong()))
            "pause" -> activity.pause()
            "resume" -> activity.resume()
            "stop" -> activity.stop()
            "destroy" -> activity.destroy()
            "dispose" -> engine.platformViewRegistry.dispose(0)
            "cancel" -> engine.binaryMessenger.cancel("com.dalteria.map/mapview_listener", null).also { touchesMap = false }
            else -> call("com.dalteria.map/location", name, null).also { touchesMap = false }
        }
        // Runs the work that is due now, such as answers and callbacks the step set off, before
        // the map is read.
        shadowOf(Looper.getMainLooper()).idle()
        // No line is printed for steps that leave the map alone, or before any view exists.
        val map = map?.takeIf { touchesMap }?.map ?: return
        // The state comes from the view, and every other field from its TencentMap.
        say("map: camera ${map.cameraPosition.target.text()} zoom ${map.cameraPosition.zoom}, markers ${map.markers.map { it.position.text() }}, " +
                "myLocation ${if (map.isMyLocationEnabled) "on" else "off"}, ${this.map!!.state}")
    }

    private fun com.tencent.tencentmap.mapsdk.maps.model.LatLng.text() = "$latitude/$longitude"

    /**
     * The answer is printed whenever the handler replies, which for requestLocation can be during
     * a later step's fix.
     */
    fun call(channel: String, method: String, arguments: Any?) =
        engine.binaryMessenger.invokeMethod(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) = say("$method -> $result")
            override fun notImplemented() = say("$method -> notImplemented")
        })

    // The device reports a GPS fix, and the geocoder knows that point's address.
    fun fix(latitude: Double, longitude: Double, province: String, city: String, district: String) {
        // Keyed by the exact coordinates, so only a lookup with the same two doubles finds this
        // address.
        SharedGeocoder.addresses[latitude to longitude] = Address(java.util.Locale.CHINA).apply {
            adminArea = province
            locality = city
            subLocality = district
        }
        // Robolectric hands the fix to the listeners registered for the GPS provider.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }
}

/** One address book for every Geocoder (Robolectric's own keeps one per instance); robolectric.properties names it. */
@Implements(Geocoder::class)
class SharedGeocoder {
    companion object {
        val addresses = HashMap<Pair<Double, Double>, Address>()
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(addresses[latitude to longitude]).take(maxResults)
}
