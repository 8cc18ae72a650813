// Stand-in for the Flutter engine's messenger (the host program, which is not served here): it keeps
// the handlers registered under each channel name, delivers the Dart side's calls to them with one
// reply each, and keeps the calls that the plug-in sends back to the Dart side, in order.
package common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {

    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    /** The calls that the plug-in made on the Dart side, in the order they were made. */
    public final List<MethodCall> callsToDart = new ArrayList<>();

    /** Sends a call from the Dart side on the channel; the reply comes now or later. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            // The handler runs now on the caller's thread; Flutter uses the platform thread.
            handler.onMethodCall(new MethodCall(method, decoded(arguments)), reply);
        } catch (Exception e) {
            reply.error("error", e.getMessage(), android.util.Log.getStackTraceString(e));
        }
        return reply;
    }

    /** Starts a listen on an event channel; the returned sink keeps what the plug-in sends. */
    public Events listen(String channel, Object arguments) {
        Events events = new Events();
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        // A repeat listen skips the onCancel Flutter's EventChannel calls first, and an onListen
        // throw reaches the caller, not an error reply.
        if (handler != null) handler.onListen(decoded(arguments), events);
        return events;
    }

    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        // Called even with no active listen; Flutter's EventChannel then skips onCancel and
        // replies with an error.
        if (handler != null) handler.onCancel(decoded(arguments));
    }

    public synchronized boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    synchronized void toDart(String method, Object arguments) {
        callsToDart.add(new MethodCall(method, decoded(arguments)));
    }

    /** Values as Flutter's codec decodes them: maps as HashMap, lists as ArrayList, whole numbers
     *  as Integer (Long past 32 bits), decimals as Double. JSON values are read the same way. */
    static Object decoded(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decoded(object.opt(key)));
            }
            return map;
        }
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(decoded(entry.getKey()), decoded(entry.getValue()));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(decoded(((JSONArray) value).opt(i)));
            return list;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(decoded(item));
            return list;
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Byte || value instanceof Short) return ((Number) value).intValue();
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) return ((Long) value).intValue();
        // Unsupported types, such as an app's own objects, pass through unchanged; Flutter's
        // standard codec throws IllegalArgumentException for them.
        return value;
    }

    /** The one reply to a call, as the Dart side receives it. */
    public static class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        private synchronized void submit() {
            if (done) throw new IllegalStateException("Reply already submitted");
            done = true;
        }

        @Override
        public void success(Object result) {
            submit();
            value = decoded(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            // Details are dropped; Flutter gives them to the Dart side's PlatformException.
            submit();
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            submit();
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (!done) return "(no reply)";
            if (notImplemented) return "not implemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return String.valueOf(value);
        }
    }

    /** What the plug-in sent on an event channel. */
    public static class Events implements EventChannel.EventSink {
        public final List<Object> events = new ArrayList<>();
        public boolean ended;

        @Override
        public void success(Object event) {
            // Kept even after endOfStream or cancel, which Flutter's sink ignores.
            events.add(decoded(event));
        }

        @Override
        public void error(String code, String message, Object details) {
            events.add("error " + code + ": " + message);
        }

        @Override
        public void endOfStream() {
            ended = true;
        }
    }
}
