// Stand-in for Flutter's embedding (platform views): factories by view type; created views are shown in the activity's content.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Flutter's PlatformView also has default hooks, such as onFlutterViewAttached. This stub has only
 * getView and dispose.
 */
interface PlatformView {
    fun getView(): View
    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry(private val context: Context, private val content: ViewGroup) {
    private val factories = HashMap<String, PlatformViewFactory>()
    private val views = HashMap<Int, Pair<PlatformView, View>>()

    fun registerViewFactory(viewType: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewType, factory) == null

    // Dart side: creating and disposing a view.
    fun create(viewType: String, id: Int, args: Any?) {
        val platformView = factories.getValue(viewType).create(context, id, args)
        val view = platformView.getView()
        views[id] = platformView to view
        content.addView(view)
    }

    fun dispose(id: Int) {
        val (platformView, view) = views.remove(id) ?: return
        platformView.dispose()
        content.removeView(view)
    }
}
