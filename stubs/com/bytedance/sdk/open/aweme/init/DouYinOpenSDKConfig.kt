// Stand-in for ByteDance's DouYin open SDK (no registry serves it): the members the plug-in calls.
package com.bytedance.sdk.open.aweme.init

import android.content.Context

class DouYinOpenSDKConfig(val context: Context?, val clientKey: String?) {
    class Builder {
        private var context: Context? = null
        private var clientKey: String? = null
        fun context(context: Context) = apply { this.context = context }
        fun clientKey(clientKey: String) = apply { this.clientKey = clientKey }
        fun build() = DouYinOpenSDKConfig(context, clientKey)
    }
}
