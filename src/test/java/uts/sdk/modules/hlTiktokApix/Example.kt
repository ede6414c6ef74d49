/*
 * Plays a whole session under Robolectric and prints each result instead of asserting it. The
 * host's context and page activity are set, DouYin is made to look installed, and the page then
 * asks for sign-in and sends a share. DouYin's answers are fed in as extras of
 * DouYinEntryActivity, which turns them into the broadcast the plug-in listens for.
 */
package uts.sdk.modules.hlTiktokApix

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.hlDouyinApix.douyinapi.DouYinEntryActivity
import java.io.File

/** The uni-app page's part, played under Robolectric: mvn test -Dtest=Example */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        UTSAndroid.context = app
        UTSAndroid.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The DouYin app's part: it is installed, and answers through the entry activity.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.ss.android.ugc.aweme" })
        // Creating the entry activity runs its onCreate, which reads the answer extras and sends
        // the broadcast; idling the main looper then delivers that broadcast before the next step
        // runs.
        val douYinAnswers = { answer: Bundle ->
            Robolectric.buildActivity(DouYinEntryActivity::class.java, Intent(app, DouYinEntryActivity::class.java).putExtras(answer)).create()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val callback = object : UTSCallback() {
            override fun invoke(vararg args: Any?) = (args[0] as FunResult).let { println("FunResult code=${it.code} msg=${it.msg} data=${it.data}") }
        }

        initTkApiByJs("example-client-key")
        // An empty scope is turned down with code 100 and no request, as HlTiktokApixTest shows,
        // so only the next call reaches DouYin.
        loginAuthByJs(UTSJSONObject().apply { set("scope", ""); set("state", "login") }, callback)
        loginAuthByJs(UTSJSONObject().apply { set("scope", "user_info"); set("state", "login") }, callback)
        douYinAnswers(Bundle().apply { putString("type", "auth"); putInt("errorCode", 0); putString("authCode", "example-auth-code"); putString("state", "login"); putString("grantedPermissions", "user_info") })

        val image = File(app.cacheDir, "share.jpg").apply { writeText("picture") }
        // Offsets are given as doubles here, and the request carries them as floats.
        val sticker = UTSJSONObject().apply { set("name", "uniapp"); set("offsetX", 0.5); set("offsetY", 0.5) }
        shareContentByJs(UTSJSONObject().apply {
            set("imagePath", "file://" + image.path); set("state", "share"); set("hashtagSticker", UTSArray<UTSJSONObject>().apply { push(sticker) })
            set("topColor", "#FF5722"); set("bottomColor", "#3F51B5")
        }, callback)
        douYinAnswers(Bundle().apply { putString("type", "share"); putInt("errorCode", 0); putString("errorMsg", ""); putString("state", "share") })
        tiktokDestroyByJs()
    }
}
