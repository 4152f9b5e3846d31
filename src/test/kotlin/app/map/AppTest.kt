/*
 * Tests the location channel and the map view by running step strings through Dart and comparing
 * the lines it prints. answers sets the GPS provider before any step runs, so a test can take the
 * path where no fix is possible. lastMap keeps only the final map line. The location tests cover
 * an answer that waits for a fix, answers that come at once with every field null, and calls that
 * no handler takes. The map tests cover where the camera points, debounced camera events,
 * following the device and lifecycle forwarding.
 */
package app.map

import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The provider is set on the application's LocationManager before the first step, so even a
 * requestLocation that comes before init sees it.
 */
fun answers(calls: String, gpsOn: Boolean = true) = Dart().apply {
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn)
    run(calls)
}.out

/**
 * Like last with no match, this throws NoSuchElementException when no step printed a map line.
 */
fun lastMap(calls: String) = answers(calls).last { it.startsWith("map:") }

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    @Test
    fun requestLocationAnswersTheNextFixWithItsAddress() = assertEquals(
        listOf("init -> null", "requestLocation -> {province=Beijing, city=Beijing, district=Dongcheng, latitude=39.9042, longitude=116.4074}"),
        answers("init;requestLocation;fix:39.9042/116.4074/Beijing/Beijing/Dongcheng"))

    @Test
    fun beforeInitOrWithGpsOffRequestLocationAnswersNulls() =
        "requestLocation -> {province=null, city=null, district=null, latitude=null, longitude=null}".let {
            // Neither request waits for a fix: both are answered at once with every field null,
            // and the init between them answers null.
            assertEquals(listOf(it, "init -> null", it), answers("requestLocation;init;requestLocation", gpsOn = false))
        }

    @Test
    fun otherMethodsAndADetachedChannelAreNotImplemented() = assertEquals(
        listOf("foo -> notImplemented", "init -> notImplemented"), answers("foo;destroy;init").filter { "->" in it })
}

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    /**
     * Given a point, the view centres on it at zoom 16, puts one marker there and leaves
     * my-location off.
     */
    @Test
    fun viewWithAPointShowsIt() = assertEquals(
        "map: camera 31.2/121.4 zoom 16.0, markers [31.2/121.4], myLocation off, created", lastMap("view:31.2/121.4"))

    /**
     * Without a point the view follows fixes: two fixes arrive, and the last map line shows the
     * second one, 31.2/121.4, with my-location on.
     */
    @Test
    fun viewWithoutAPointFollowsTheDevice() = assertEquals(
        "map: camera 31.2/121.4 zoom 16.0, markers [31.2/121.4], myLocation on, created",
        lastMap("init;view;fix:39.9/116.4/A/B/C;fix:31.2/121.4/A/B/C"))

    @Test
    fun cameraChangesAreDebouncedAndStopAfterCancel() = assertEquals(
        listOf("event {\"latitude\":\"5.0\",\"longitude\":\"6.0\"}"),
        answers("view:1.0/2.0;wait:299;moveCameraTo:5.0/6.0;wait:299;wait:1;moveCameraTo:7.0/8.0;cancel;wait:300")
            .filter { it.startsWith("event") })

    @Test
    fun moveCameraToStopsFollowing() = answers("init;view;moveCameraTo:22.5/114.0;fix:39.9/116.4/A/B/C").let {
        // Index 2 is the move's answer: init answers before any view exists, and the view step
        // adds only a map line.
        assertEquals("moveCameraTo -> success", it[2])
        // The later fix at 39.9/116.4 no longer moves the camera or the marker.
        assertEquals("map: camera 22.5/114.0 zoom 16.0, markers [22.5/114.0], myLocation off, created", it.last())
    }

    @Test
    fun toMyLocationShowsTheNextFix() = answers("init;view:1.0/2.0;toMyLocation;fix:30.2/120.1/A/B/C").let {
        // toMyLocation answers at once. The camera moves only when the next fix, 30.2/120.1,
        // arrives, and my-location is then on.
        assertEquals("toMyLocation -> success", it[2])
        assertEquals("map: camera 30.2/120.1 zoom 16.0, markers [30.2/120.1], myLocation on, created", it.last())
    }

    @Test
    fun lifecycleReachesTheMapView() {
        // Each map line ends with the view's state after its last ", ". Every step here touches
        // the map, so there is one line per step.
        val states = { calls: String -> answers(calls).map { it.substringAfterLast(", ") } }
        assertEquals(listOf("created", "paused", "resumed", "stopped", "destroyed"), states("view:1.0/2.0;pause;resume;stop;destroy"))
        // After dispose the view stays destroyed: the later pause leaves its state alone and the
        // fix does not move the camera. The camera stays at the stub's initial 0.0/0.0, with zoom
        // 16 already set by the view.
        assertEquals("map: camera 0.0/0.0 zoom 16.0, markers [], myLocation on, destroyed",
            lastMap("init;view;dispose;pause;fix:39.9/116.4/A/B/C"))
    }
}
