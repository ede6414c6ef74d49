// Stand-in for ByteDance's DouYin open SDK (no registry serves it): the members the plug-in calls.
package com.bytedance.sdk.open.aweme.base

import android.os.Bundle
import com.bytedance.sdk.open.aweme.base.openentity.Sticker

interface IMediaObject {
    fun serialize(bundle: Bundle)
}

class ImageObject : IMediaObject {
    var mImagePaths = ArrayList<String>()
    override fun serialize(bundle: Bundle) = bundle.putStringArrayList("imagePaths", mImagePaths)
}

class VideoObject : IMediaObject {
    var mVideoPaths = ArrayList<String>()
    override fun serialize(bundle: Bundle) = bundle.putStringArrayList("videoPaths", mVideoPaths)
}

class MediaContent {
    var mMediaObject: IMediaObject? = null
}

class MicroAppInfo {
    private val fields = Bundle()
    fun setAppId(appId: String) = fields.putString("appId", appId)
    fun setAppTitle(appTitle: String) = fields.putString("appTitle", appTitle)
    fun setDescription(description: String) = fields.putString("description", description)
    fun setAppUrl(appUrl: String) = fields.putString("appUrl", appUrl)
    fun serialize(bundle: Bundle) = bundle.putAll(fields)
}

class StickersObject {
    val stickers = ArrayList<Sticker>()
    fun addSticker(sticker: Sticker) = stickers.add(sticker)
}

class ShareParam {
    var stickersObject: StickersObject? = null
    var shareDailyBGBaseColor: Int? = null
    var shareDailyBGComplementaryColor: Int? = null

    fun serialize(bundle: Bundle) {
        stickersObject?.let { bundle.putParcelableArrayList("stickers", ArrayList(it.stickers.map { s -> s.toBundle() })) }
        shareDailyBGBaseColor?.let { bundle.putInt("shareDailyBGBaseColor", it) }
        shareDailyBGComplementaryColor?.let { bundle.putInt("shareDailyBGComplementaryColor", it) }
    }
}
