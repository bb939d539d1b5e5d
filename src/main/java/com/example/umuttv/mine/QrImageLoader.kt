package com.example.umuttv.mine

import android.graphics.Bitmap
import com.example.umuttv.common.TvImageLoader
import com.squareup.picasso.Picasso

/**
 * Fetches a QR image that the server serves as a picture. It blocks, so call it off the main
 * thread; a failed fetch throws.
 */
object QrImageLoader {
    fun load(url: String): Bitmap = Picasso.get().load(TvImageLoader.normalize(url)).get()
}
