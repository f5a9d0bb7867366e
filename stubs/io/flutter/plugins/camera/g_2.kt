// Stand-in for a class of the Flutter camera plugin, which no registry here serves: constructor only.
package io.flutter.plugins.camera

class g_2(val kind: Int)
