// Stand-in for ByteDance's DouYin open SDK (no registry serves it): the members the plug-in calls.
package com.bytedance.sdk.open.aweme.share

import android.os.Bundle
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.common.model.BaseResp

class Share {
    class Request {
        var mMediaContent = MediaContent()
        var shareToType = 0
        var mState: String? = null
        var mMicroAppInfo: MicroAppInfo? = null
        var shareParam: ShareParam? = null
    }

    class Response(extras: Bundle) : BaseResp(extras) {
        val state: String? = extras.getString("state")
    }
}
