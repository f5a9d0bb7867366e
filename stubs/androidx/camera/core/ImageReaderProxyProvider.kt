// Stand-in for AndroidX CameraX's ImageReaderProxyProvider, which no registry here serves: makes the
// readers of a capture pipeline; the caller hands it in.
package androidx.camera.core

import cameracore.ReaderProxy

interface ImageReaderProxyProvider {
    fun newInstance(width: Int, height: Int, format: Int, maxImages: Int, usage: Long): ReaderProxy
}
