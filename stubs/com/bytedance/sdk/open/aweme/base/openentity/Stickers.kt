// Stand-in for ByteDance's DouYin open SDK (no registry serves it): the members the plug-in calls.
package com.bytedance.sdk.open.aweme.base.openentity

import android.os.Bundle

abstract class Sticker {
    var offsetX = 0f
    var offsetY = 0f
    open fun toBundle() = Bundle().apply { putFloat("offsetX", offsetX); putFloat("offsetY", offsetY) }
}

class HashtagSticker : Sticker() {
    var name: String? = null
    override fun toBundle() = super.toBundle().apply { putString("name", name) }
}

class MentionSticker : Sticker() {
    var openId: String? = null
    override fun toBundle() = super.toBundle().apply { putString("openId", openId) }
}
