// Stand-in for Flutter's embedding (FlutterEngine): a messenger, a platform view registry and the plugins attached to them.
package io.flutter.embedding.engine

import android.content.Context
import android.view.ViewGroup
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine(context: Context, content: ViewGroup) {
    val binaryMessenger = BinaryMessenger()
    val platformViewRegistry = PlatformViewRegistry(context, content)
    val plugins = Plugins()

    inner class Plugins : ArrayList<FlutterPlugin>() {
        private val binding get() = FlutterPlugin.FlutterPluginBinding(binaryMessenger, platformViewRegistry)

        // A plugin added twice is attached twice here. Flutter's registry skips a plugin whose
        // class it already holds.
        override fun add(element: FlutterPlugin): Boolean {
            super.add(element)
            element.onAttachedToEngine(binding)
            return true
        }

        fun detachAll() {
            forEach { it.onDetachedFromEngine(binding) }
            clear()
        }
    }
}
