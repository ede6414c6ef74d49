// Stand-in for ByteDance's DouYin open SDK (no registry serves it): the members the plug-in calls.
package com.bytedance.sdk.open.douyin

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig
import com.bytedance.sdk.open.aweme.share.Share

const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"

object DouYinOpenApiFactory {
    private var config: DouYinOpenSDKConfig? = null

    fun initConfig(config: DouYinOpenSDKConfig): Boolean {
        this.config = config
        return true
    }

    /** Null until initConfig has had a config. */
    fun create(activity: Activity?): DouYinOpenApi? {
        val config = config ?: return null
        return activity?.let { DouYinOpenApi(it, config) }
    }
}

/** Talks to no server: requests start the DouYin app with their fields and the client key as extras. */
class DouYinOpenApi(private val activity: Activity, private val config: DouYinOpenSDKConfig) {
    fun isAppInstalled(): Boolean = try {
        activity.packageManager.getPackageInfo(DOUYIN_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun isShareSupportFileProvider() = true

    fun authorize(request: Authorization.Request): Boolean {
        val extras = Bundle()
        extras.putString("scope", request.scope)
        extras.putString("state", request.state)
        extras.putString("callerLocalEntry", request.callerLocalEntry)
        return start("auth", extras)
    }

    fun share(request: Share.Request): Boolean {
        val extras = Bundle()
        request.mMediaContent.mMediaObject?.serialize(extras)
        request.mMicroAppInfo?.serialize(extras)
        request.shareParam?.serialize(extras)
        extras.putString("state", request.mState)
        extras.putInt("shareToType", request.shareToType)
        return start("share", extras)
    }

    private fun start(type: String, extras: Bundle): Boolean {
        activity.startActivity(Intent().setPackage(DOUYIN_PACKAGE).putExtras(extras)
            .putExtra("type", type).putExtra("clientKey", config.clientKey))
        return true
    }

    /** Reads DouYin's answer (extras type, errorCode, errorMsg and the response's fields) and hands it on. */
    fun handleIntent(intent: Intent?, handler: IApiEventHandler?): Boolean {
        val extras = intent?.extras ?: return false
        handler?.onResp(if (extras.getString("type") == "share") Share.Response(extras) else Authorization.Response(extras))
        return true
    }
}
