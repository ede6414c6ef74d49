package uts.sdk.modules.hlDouyinApix.douyinapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory

/**
 * The activity DouYin returns to (the request's callerLocalEntry): it hands DouYin's answer to the
 * SDK and sends it on as the "loginAuth" broadcast that the plug-in's receiver waits for.
 */
class DouYinEntryActivity : Activity(), IApiEventHandler {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// With no API from the factory nothing is broadcast, but the activity still closes.
		DouYinOpenApiFactory.create(this)?.handleIntent(intent, this)
		// This activity only relays the answer, so it finishes at once instead of staying on the
		// back stack.
		finish()
	}

	override fun onResp(resp: BaseResp) {
		// Only this app's receiver gets it; every extra the receiver reads with `!!` is present.
		val result = Intent("loginAuth").setPackage(packageName)
			.putExtra("code", resp.errorCode)
			.putExtra("msg", resp.errorMsg ?: "")
		// Any other response goes out with code and msg only, without a type extra.
		if (resp is Authorization.Response) {
			result.putExtra("type", "auth")
				.putExtra("authCode", resp.authCode ?: "")
				.putExtra("state", resp.state ?: "")
				.putExtra("grantedPermissions", resp.grantedPermissions ?: "")
		} else if (resp is Share.Response) {
			// A share answer carries no auth code, so only the state is added.
			result.putExtra("type", "share").putExtra("state", resp.state ?: "")
		}
		sendBroadcast(result)
	}
}
