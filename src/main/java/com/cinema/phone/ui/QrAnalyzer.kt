/*
 * Scans camera frames for QR codes with ZXing and passes the first decoded text to onText. The
 * analyzer copies each frame's luminance plane into a packed array, binarizes it and decodes it.
 * Frames with no code are ignored. Once a decode succeeds, done makes every later frame return at
 * once. Every frame is closed in the outer finally, which lets the camera deliver the next one.
 */
package com.cinema.phone.ui

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

internal class QrAnalyzer(private val onText: (String) -> Unit) : ImageAnalysis.Analyzer {
    /**
     * The hints limit decoding to the QR format only.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }
    // Set after the first successful decode so the callback fires only once.
    private var done = false

    override fun analyze(image: ImageProxy) {
        try {
            if (done) return
            val plane = image.planes[0]
            val buffer = plane.buffer
            val w = image.width
            val h = image.height
            val rowStride = plane.rowStride
            // Copy the luminance plane row by row, dropping any row padding.
            val data = ByteArray(w * h)
            for (row in 0 until h) {
                // Rows begin every rowStride bytes, which can exceed the width; for example, width
                // 640 with stride 704 skips 64 padding bytes per row.
                buffer.position(row * rowStride)
                buffer.get(data, row * w, w)
            }
            val source = PlanarYUVLuminanceSource(
                data, w, h, 0, 0, w, h, false
            )
            val bitmap = BinaryBitmap(HybridBinarizer(source))
            val result = try {
                reader.decodeWithState(bitmap)
            } catch (_: NotFoundException) {
                null
            } finally {
                // Reset runs after every attempt, whether it found a code or not.
                reader.reset()
            }
            if (result != null) {
                done = true
                onText(result.text)
            }
        } finally {
            image.close()
        }
    }
}
