/*
 * Turns broadcasts carrying authorization, share or record results into a FunResult for the
 * callback given at construction. onReceive fills one UTSJSONObject per broadcast, choosing fields
 * by the intent action and its "type" extra. It then passes either a merged object or, for the
 * stay-in-app action, the params object itself to the callback, always with outer code 200.
 * Unknown types are only logged, and unmatched actions call nothing.
 */
package uts.sdk.modules.hlTiktokApix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals

internal class receiver: BroadcastReceiver {
    /**
     * Called at most once per broadcast. The receiver holds no other state.
     */
    var callback: (res: FunResult) -> Unit
    
    constructor(callback: (res: FunResult) -> Unit) {
        this.callback = callback
    }

    override fun onReceive(_context: Context, intent: Intent) {

        // Created fresh for each broadcast, so fields set by one result never carry into the next.
        // Code defaults to 0 and the strings default to empty.
        val params: UTSJSONObject = object : UTSJSONObject(){
            public var code: Number = 0;
            public var authCode: String = "";
            public var state: String = "";
            public var scope: String = "";
            public var  message: String = "";
        }

      
        // 回调结果
        val handleCallback = fun(message: String, code: Number, data: Any){
            // The outer code is always 200 here. The result code reported by the broadcast travels
            // inside data under "code".
            this.callback.invoke(FunResult(
                data =  data,
                code =  code,
                msg =  message,
            ));
        }
          
         // 授权/取消授权结果
        val handleAuthResult = fun(errCode: Number) { 
          if (numberEquals(errCode, 0)) { // 用户允许授权
            params.set("code",  0);
            params.set("authCode",  intent.getStringExtra("authCode")!!);
            params.set("state",  intent.getStringExtra("state")!!);
            // The grantedPermissions extra is exposed under the key "scope".
            params.set("scope",  intent.getStringExtra("grantedPermissions")!!);

          } else if (numberEquals(errCode, -2)) { // 用户取消授权
            params.set("code",  -2);
            params.set("message",  "取消授权");

          } else {
            params.set("code",  errCode);
            params.set("message",  intent.getStringExtra("msg")!!);
          }

          // Data is params assigned onto a new empty UTSJSONObject, not the params object itself.
          handleCallback(
              "handleAuthResult",
              200,
              UTSJSONObject.assign(UTSJSONObject(), params)
          );
        }
          
         // 分享/录制结果
        val handleShareOrRecordResult = fun(errCode: Number, shareType: String) { 
          params.set("code",  errCode);

          // State is filled only on success. On any other code it keeps its empty default.
          if (numberEquals(errCode, 0)) {
            params.set("state",  intent.getStringExtra("state")!!);
          }
          
          params.set("message",  intent.getStringExtra("msg")!!);

          // 回调结果
          handleCallback(
              "handleShareOrRecordResult",
              200,
              UTSJSONObject.assign(UTSJSONObject(), params)
          );
        }

        when (intent.action) {
            // 授权/分享/录制结果
            "loginAuth" -> {
              val resType: String? = intent.getStringExtra("type")
              // A missing code extra reads as -1. For auth, -1 takes the generic branch and stores
              // code -1 together with the msg extra.
              val errCode: Int = intent.getIntExtra("code", -1)
              console.log("onReceive -- " + resType + " --- " + errCode)
              when (resType) {
                // 授权结果
                "auth" -> handleAuthResult(errCode) 
                // 分享结果(分享或录制)
                "share","openRecord" -> handleShareOrRecordResult(errCode, resType!!) 
                // 其他
                else -> console.warn("未处理的类型: " + resType)
              }
            }
            // 分享成功用户留在抖音应用内
            "com.aweme.opensdk.action.stay.in.dy" -> {
              // Code 1 marks the stay-in-app case, separate from 0 for success and -2 for cancel.
              params.set("code", 1);
              params.set("message", "分享成功用户留在抖音应用内");

              handleCallback(
                  "com.aweme.opensdk.action.stay.in.dy",
                  200,
                  params
              );
            }
        }

    }

}
