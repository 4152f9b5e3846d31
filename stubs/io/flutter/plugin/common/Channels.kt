// Stand-in for Flutter's embedding (messenger and channels): routes calls and events by channel name; objects pass as they are, no byte codec.
package io.flutter.plugin.common

class BinaryMessenger {
    private val methodHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val streamHandlers = HashMap<String, EventChannel.StreamHandler>()

    internal fun setMethodHandler(name: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) methodHandlers.remove(name) else methodHandlers[name] = handler
    }

    internal fun setStreamHandler(name: String, handler: EventChannel.StreamHandler?) {
        if (handler == null) streamHandlers.remove(name) else streamHandlers[name] = handler
    }

    // Dart side: a call on a channel with no handler answers notImplemented.
    fun invokeMethod(channel: String, call: MethodCall, result: MethodChannel.Result) {
        methodHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }

    fun listen(channel: String, arguments: Any?, events: EventChannel.EventSink) {
        streamHandlers[channel]?.onListen(arguments, events)
    }

    fun cancel(channel: String, arguments: Any?) {
        streamHandlers[channel]?.onCancel(arguments)
    }
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger?, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger?.setMethodHandler(name, handler)
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Unlike Flutter's Result, this one has no error(code, message, details).
     */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }
}

class EventChannel(private val messenger: BinaryMessenger?, private val name: String) {
    fun setStreamHandler(handler: StreamHandler?) {
        messenger?.setStreamHandler(name, handler)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    /**
     * Flutter's EventSink also has error and endOfStream, which this stub lacks.
     */
    interface EventSink {
        fun success(event: Any?)
    }
}

open class StandardMessageCodec
