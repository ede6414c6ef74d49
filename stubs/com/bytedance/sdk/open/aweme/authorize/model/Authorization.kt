// Stand-in for ByteDance's DouYin open SDK (no registry serves it): the members the plug-in calls.
package com.bytedance.sdk.open.aweme.authorize.model

import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.model.BaseResp

class Authorization {
    class Request {
        var scope: String? = null
        var state: String? = null
        var callerLocalEntry: String? = null
    }

    class Response(extras: Bundle) : BaseResp(extras) {
        val authCode: String? = extras.getString("authCode")
        val state: String? = extras.getString("state")
        val grantedPermissions: String? = extras.getString("grantedPermissions")
    }
}
