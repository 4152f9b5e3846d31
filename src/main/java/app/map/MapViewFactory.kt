/*
 * Creates one map platform view for each Flutter view id. It decodes creation args with the
 * standard codec and passes on the shared data callback and messenger. The Android view's id is
 * set to that Flutter view id.
 */
package app.map

import android.content.Context
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class MapViewFactory(private val callback: DataCallback,private val messenger: BinaryMessenger?):PlatformViewFactory(StandardMessageCodec()) {



    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val platformView = MapPlatformView(context!!, messenger,viewId,args, callback,TencentMapOptions())

        platformView.mapView.id=viewId
        return platformView
    }
}
