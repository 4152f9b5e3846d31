/*
 * Runs any step string outside the fixed tests and prints each line. With no calls property,
 * nothing runs.
 */
package app.map

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the steps in -Dcalls as the Dart side and the device, e.g.
 * mvn -q test -Dtest=MapExample -Dcalls="init;requestLocation;fix:39.9042/116.4074/Beijing/Beijing/Dongcheng"
 */
@RunWith(RobolectricTestRunner::class)
class MapExample {
    @Test
    fun run() = Dart().run(System.getProperty("calls", ""))
}
