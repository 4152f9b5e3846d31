// Stand-in for Flutter's embedding (FlutterActivity): hosts an engine and a content view for platform views; no Dart runs.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = FrameLayout(this)
        setContentView(content)
        val engine = FlutterEngine(this, content)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(ActivityPluginBinding(this)) }
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        super.onDestroy()
        // Plugins always get onDetachedFromActivity here. Flutter calls
        // onDetachedFromActivityForConfigChanges instead when the activity is only being recreated
        // for a configuration change.
        flutterEngine?.plugins?.filterIsInstance<ActivityAware>()?.forEach { it.onDetachedFromActivity() }
        flutterEngine?.plugins?.detachAll()
    }
}
