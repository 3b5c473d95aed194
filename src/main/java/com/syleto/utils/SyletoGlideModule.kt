package com.syleto.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp from it, the API the
 * adapters and fragments load images with.
 */
@GlideModule
class SyletoGlideModule : AppGlideModule()
