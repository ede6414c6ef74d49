/*
 * Connects a uni-app UTS module to the Douyin open SDK for authorization and content sharing, with
 * every result reported through a FunResult callback. initTkApi configures the SDK factory that
 * loginAuth and shareContent later create their API objects from. Input checks that fail call back
 * at once; otherwise the request goes to the SDK, and the outcome comes back as a broadcast to one
 * shared receiver held in bReceiver. tiktokDestroy unregisters that receiver, and the ByJs
 * functions adapt JavaScript callbacks to the Kotlin functions.
 */
package uts.sdk.modules.hlTiktokApix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.StickersObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.base.openentity.HashtagSticker
import com.bytedance.sdk.open.aweme.base.openentity.MentionSticker
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.replace

import java.io.File

/**
 * Shared by setReceiver and tiktokDestroy; once it is set, setReceiver does not register another
 * receiver until tiktokDestroy clears it.
 */
var bReceiver:BroadcastReceiver? = null

/**
 * Uses the application context rather than an activity, so the configuration does not depend on
 * any one screen.
 */
fun initTkApi(clientKey:String) {
	val context = UTSAndroid.getAppContext() as Context
	DouYinOpenApiFactory.initConfig(DouYinOpenSDKConfig.Builder().context(context).clientKey(clientKey).build())
}

fun loginAuth(option:UTSJSONObject, callback:(data:FunResult) -> Unit) {
	console.log(" loginAuth -- ",option);
	// These casts need both keys present as strings, and the isEmpty checks below then reject
	// empty values.
	val scope = option.get("scope") as String
	val state = option.get("state") as String
	val api = DouYinOpenApiFactory.create(UTSAndroid.getUniActivity())!! // 建议尽早初始化SDK，如在入口activity的 onCreate 时
	val isAppInstalled = api.isAppInstalled()
	// Each failed check calls back with code 100, an empty data object and a message, and returns
	// before any receiver is registered.
	if (!isAppInstalled) {
		callback(FunResult(UTSJSONObject(),100,"未安装抖音"))
		return
	}
	if (TextUtils.isEmpty(scope)) {
		callback(FunResult(UTSJSONObject(),100,"授权域 scope 不能为空"))
		return
	}
	if (TextUtils.isEmpty(state)) {
		callback(FunResult(UTSJSONObject(),100,"授权请求 state 不能为空"))
		return
	}

	val request = Authorization.Request()
	request.scope = scope
	request.state = state
	// The caller entry is set only when that activity class can be loaded at runtime.
	if (isDouYinEntryExist()) {
		request.callerLocalEntry = "uts.sdk.modules.hlDouyinApix.douyinapi.DouYinEntryActivity"
	}
	// The receiver is registered before authorize hands control to the SDK.
	setReceiver(callback)
	api.authorize(request)
}

fun shareContent(option:UTSJSONObject, callback:(data:FunResult) -> Unit) {
	val request = Share.Request()
	val api = DouYinOpenApiFactory.create(UTSAndroid.getUniActivity()) // 建议尽早初始化SDK，如在入口activity的 onCreate 时

	val isAppInstalled = api?.isAppInstalled()!!
	if (!isAppInstalled) {
		callback(FunResult(UTSJSONObject(),100,"未安装抖音"))
		return
	}
	val imagePathList = UTSArray<String>()
	val videoPathList = UTSArray<String>()

	val imagePath = option.get("imagePath") as String?
	val videoPath = option.get("videoPath") as String?
	val state = option.get("state") as String?
	val microAppInfo = option.get("microAppInfo") as UTSJSONObject?
	//贴纸功能
	val hashtagSticker = option.get("hashtagSticker") as UTSArray<UTSJSONObject>?
	val mentionSticker = option.get("mentionSticker") as UTSArray<UTSJSONObject>?
	if (imagePath!=null) {
		if (api!!.isShareSupportFileProvider() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imagePathList.push(getFileUri(imagePath.replace("file://","")))
		}else{
			imagePathList.push(imagePath.replace("file://",""))
		}
	}
	if (videoPath!=null) {
		if (api!!.isShareSupportFileProvider() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			videoPathList.push(getFileUri(videoPath.replace("file://","")))
		}else{
			videoPathList.push(videoPath.replace("file://",""))
		}
	}

	request.mMediaContent = MediaContent()

	// 创建图片对象，并将列表传入
	val imageObject = ImageObject()
	// Only non-empty lists are attached, and because the video check runs second, a video object
	// replaces the image object when both paths are given.
	if(imagePathList.length > 0) {
		imageObject.mImagePaths = imagePathList
		request.mMediaContent.mMediaObject = imageObject
	}
	// 创建视频对象，并将列表传入
	val videoObject = VideoObject()
	if(videoPathList.length > 0) {
		videoObject.mVideoPaths = videoPathList
		request.mMediaContent.mMediaObject = videoObject
	}

	request.shareToType = 1
	// 指定分享状态
	if (!TextUtils.isEmpty(state)) {
		request.mState = state
	}

	// The keys appId, title, description and path must all be present strings, and path is passed
	// as the app URL.
	if(microAppInfo!=null){
		var microApp = MicroAppInfo()
		microApp.setAppId(microAppInfo.get("appId") as String)
		microApp.setAppTitle(microAppInfo.get("title") as String)
		microApp.setDescription(microAppInfo.get("description") as String)
		microApp.setAppUrl(microAppInfo.get("path") as String)
		request.mMicroAppInfo = microApp
	}

	val shareParams = ShareParam()
	val stickersObject = StickersObject()
	if (hashtagSticker != null) {
		var i:Number = 0
		// The index is a UTS Number, compared and incremented through the imported compareTo and
		// inc helpers; each item needs offsetX and offsetY, or the non-null assertions throw.
		while (i < hashtagSticker.length) {
			val item = hashtagSticker[i]
			val sticker = HashtagSticker()
			sticker.name = item.get("name") as String
			sticker.offsetX = item.getNumber("offsetX")!!.toFloat()
			sticker.offsetY = item.getNumber("offsetY")!!.toFloat()
			stickersObject.addSticker(sticker)
			i++
		}
	}

	if (mentionSticker != null) {
		var i:Number = 0
		while (i < mentionSticker.length) {
			val item = mentionSticker[i]
			val sticker = MentionSticker()
			sticker.openId = item.get("openId") as String
			sticker.offsetX = item.getNumber("offsetX")!!.toFloat()
			sticker.offsetY = item.getNumber("offsetY")!!.toFloat()
			stickersObject.addSticker(sticker)
			i++
		}
	}

	// Both sticker kinds share this one object, which is attached even when it holds no stickers.
	shareParams.stickersObject = stickersObject

	val topColor = option.get("topColor") as String?
	if (!TextUtils.isEmpty(topColor)) {
		// Color.parseColor takes forms such as #FF0000 or #80FF0000 and throws
		// IllegalArgumentException on text it cannot parse.
		shareParams.shareDailyBGBaseColor = Color.parseColor(topColor)
	}

	val bottomColor = option.get("bottomColor") as String?
	if (!TextUtils.isEmpty(bottomColor)) {
		shareParams.shareDailyBGComplementaryColor = Color.parseColor(bottomColor)
	}

	request.shareParam = shareParams
	// As in loginAuth, the receiver is in place before the request is sent.
	setReceiver(callback)
	// 调用分享接口
	api!!.share(request)
}

fun tiktokDestroy(){
	// Unregistering removes both filter registrations of the receiver, and clearing the field lets
	// the next setReceiver call register it again.
	if (bReceiver != null) {
		(UTSAndroid.getAppContext() as Context).unregisterReceiver(bReceiver)
		bReceiver = null
	}
}

fun getFileUri(str:String):String {
	val targetPathFile = File(str)
	val context = UTSAndroid.getAppContext() as Context
	// The authority must match a FileProvider declared in the app manifest, so for package a.b it
	// is a.b.fileprovider.
	val picUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", targetPathFile)
	// Read access is granted to the Douyin app package so it can open the content URI.
	context.grantUriPermission("com.ss.android.ugc.aweme", picUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
	return picUri.toString();
}

fun isDouYinEntryExist():Boolean {
	try {
		//注意这里切换为不同渠道包的包名，名称不要变
		Class.forName("uts.sdk.modules.hlDouyinApix.douyinapi.DouYinEntryActivity")
		return true
	} catch (e: Exception) {
		return false
	}
}

fun setReceiver(callback:(data:FunResult) -> Unit){
	// 接收器只注册一次，结果交给最新的回调
	(bReceiver as receiver?)?.callback = callback
	if (bReceiver == null) {
		bReceiver = receiver(callback)
		// 授权结果只接收本应用发出的广播，留在抖音的通知由抖音发出
		var intentFilter = IntentFilter()
		intentFilter.addAction("loginAuth")
		var stayFilter = IntentFilter()
		stayFilter.addAction("com.aweme.opensdk.action.stay.in.dy")
		val appContext = UTSAndroid.getAppContext()
		// The exported and not-exported flag constants exist only from API 33, so older versions
		// use ContextCompat for the private filter and the flagless overload for the other one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext?.registerReceiver(bReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
			appContext?.registerReceiver(bReceiver, stayFilter, Context.RECEIVER_EXPORTED)
		} else {
			appContext?.let { ContextCompat.registerReceiver(it, bReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED) }
			appContext?.registerReceiver(bReceiver, stayFilter)
		}
	}
}

fun initTkApiByJs(clientKey:String){
	return initTkApi(clientKey)
}

fun loginAuthByJs(option:UTSJSONObject,callback: UTSCallback) {
	// The wrapper lambda is stored in callback.fnJS, so repeated calls with the same UTSCallback
	// reuse one function that forwards each FunResult to invoke.
	return loginAuth(option,(if (callback.fnJS != null) { callback.fnJS } else { callback.fnJS = fun(data:FunResult) {
			callback.invoke(data)
		};callback.fnJS }) as (data:FunResult) -> Unit)
}

fun shareContentByJs(option:UTSJSONObject,callback: UTSCallback) {
	return shareContent(option,(if (callback.fnJS != null) { callback.fnJS } else { callback.fnJS = fun(data:FunResult) {
			callback.invoke(data)
		};callback.fnJS }) as (data:FunResult) -> Unit)
}

fun tiktokDestroyByJs(){
	return tiktokDestroy()
}
