/*
 * Flutter entry activity that adds the location plugin to its engine, which makes the location and
 * map channels available to Dart.
 */
package com.dalteria.xiaocan

import android.os.Bundle
import app.map.FlutterLocationPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(FlutterLocationPlugin())
    }
    
}
