// Stand-in for ByteDance's DouYin open SDK (no registry serves it): the members the plug-in calls.
package com.bytedance.sdk.open.aweme.common.handler

import com.bytedance.sdk.open.aweme.common.model.BaseResp

interface IApiEventHandler {
    fun onResp(resp: BaseResp)
}
