/*
 * The field names and their order become the JSON keys; the test expects label, packageName, then
 * isSystem, so renaming a field changes what Dart reads.
 */
package io.flutter.face.entity;

/** One installed app, as the Dart side receives it in JSON. */
public class AppInfo {

    private final String label;
    private final String packageName;
    private final boolean isSystem;

    public AppInfo(String label, String packageName, boolean isSystem) {
        this.label = label;
        this.packageName = packageName;
        this.isSystem = isSystem;
    }
}
