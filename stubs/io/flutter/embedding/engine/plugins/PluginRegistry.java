// Stand-in for the Flutter embedding's io.flutter.embedding.engine.plugins.PluginRegistry (not
// served by any registry here): the plugins attached to one engine.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {

    /** Attaches the plugin to the engine; a plugin of a class already added is ignored. */
    void add(FlutterPlugin plugin);

    /** Returns the added plugin of the given class, or null. */
    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);

    /** Detaches and removes every added plugin. */
    void removeAll();
}
