// Stand-in for ByteDance's DouYin open SDK (no registry serves it): the members the plug-in calls.
package com.bytedance.sdk.open.aweme.common.model

import android.os.Bundle

open class BaseResp(extras: Bundle) {
    val errorCode: Int = extras.getInt("errorCode")
    val errorMsg: String? = extras.getString("errorMsg")
}
