/*
 * Checks the plug-in's page-facing functions end to end under Robolectric. What the plug-in sends
 * to DouYin is read back as the extras of the next activity the page started. DouYin's replies are
 * played through DouYinEntryActivity, whose broadcast reaches the plug-in once the main looper is
 * idled. Each test starts from setUp's installed DouYin package and client key, and tearDown calls
 * tiktokDestroyByJs after each test.
 */
package uts.sdk.modules.hlTiktokApix

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.hlDouyinApix.douyinapi.DouYinEntryActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HlTiktokApixTest {
    private val app = RuntimeEnvironment.getApplication()
    private val page = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val signIn = options("scope" to "user_info", "state" to "s1")

    /**
     * Keeps each result as "code msg data", with data in its toString form, so a whole run is
     * compared as one list of strings.
     */
    class Callback : UTSCallback() {
        val results = ArrayList<String>()
        override fun invoke(vararg args: Any?) = (args[0] as FunResult).let { results.add("${it.code} ${it.msg} ${it.data}") }
    }

    @Before
    fun setUp() {
        UTSAndroid.context = app
        UTSAndroid.activity = page
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.ss.android.ugc.aweme" })
        initTkApiByJs("client-key")
    }

    @After
    fun tearDown() = tiktokDestroyByJs()

    private fun options(vararg pairs: Pair<String, Any?>) = UTSJSONObject().apply { pairs.forEach { set(it.first, it.second) } }

    /**
     * Flattens a request's extras so the whole request can be compared with one map; a list
     * holding Bundles, as the stickers list does, is flattened item by item.
     */
    private fun Bundle.toMap(): Map<String, Any?> = keySet().associateWith { key ->
        get(key).let { value -> if (value is List<*>) value.map { (it as? Bundle)?.toMap() ?: it } else value }
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call reads one request; null
     * means nothing was started.
     */
    private fun douYinRequest(): Map<String, Any?>? = shadowOf(page).nextStartedActivity?.extras?.toMap()

    /** DouYin's part: its answer comes back through the entry activity. */
    private fun answer(type: String, errorCode: Int, vararg strings: Pair<String, String>) {
        // errorCode goes in as an Int because BaseResp reads it with getInt; keys left out read as
        // null there, and the entry activity sends them on as empty strings.
        val intent = Intent(app, DouYinEntryActivity::class.java).putExtra("type", type).putExtra("errorCode", errorCode)
        strings.forEach { intent.putExtra(it.first, it.second) }
        Robolectric.buildActivity(DouYinEntryActivity::class.java, intent).create()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun initGivesItsClientKeyToTheRequest() {
        // A second init replaces setUp's client key, and the request carries the latest one.
        initTkApiByJs("other-key")
        loginAuthByJs(signIn, Callback())
        assertEquals("other-key", douYinRequest()!!["clientKey"])
    }

    @Test
    fun signInAsksDouYinAndReturnsItsAnswers() {
        val callback = Callback()
        loginAuthByJs(signIn, callback)
        assertEquals(mapOf("type" to "auth", "clientKey" to "client-key", "scope" to "user_info", "state" to "s1",
            "callerLocalEntry" to DouYinEntryActivity::class.java.name), douYinRequest())
        answer("auth", 0, "authCode" to "code-1", "state" to "s1", "grantedPermissions" to "user_info")
        // With errorMsg absent, the -2 result still carries a message, while the -4 result carries
        // DouYin's errorMsg unchanged; a missing state or authCode comes back empty.
        answer("auth", -2)
        answer("auth", -4, "errorMsg" to "denied")
        assertEquals(listOf(
            """200 handleAuthResult {"code":0,"authCode":"code-1","state":"s1","scope":"user_info","message":""}""",
            """200 handleAuthResult {"code":-2,"authCode":"","state":"","scope":"","message":"取消授权"}""",
            """200 handleAuthResult {"code":-4,"authCode":"","state":"","scope":"","message":"denied"}"""), callback.results)
    }

    @Test
    fun earlyRejections() {
        val callback = Callback()
        loginAuthByJs(options("scope" to "", "state" to "s1"), callback)
        loginAuthByJs(options("scope" to "user_info", "state" to ""), callback)
        // With DouYin removed, both sign-in and share are turned down; share gets no options at
        // all and still reports only the missing app.
        shadowOf(app.packageManager).deletePackage("com.ss.android.ugc.aweme")
        loginAuthByJs(signIn, callback)
        shareContentByJs(options(), callback)
        assertEquals(listOf("100 授权域 scope 不能为空 {}", "100 授权请求 state 不能为空 {}", "100 未安装抖音 {}", "100 未安装抖音 {}"), callback.results)
        assertNull(douYinRequest())
    }

    @Test
    fun shareSendsFilesAndOptionsAndReturnsTheAnswers() {
        // One file is under filesDir and one under cacheDir, so both roots of the file provider
        // show up in the content URIs.
        val image = File(app.filesDir, "picture.jpg").apply { writeText("jpg") }
        val video = File(app.cacheDir, "clip.mp4").apply { writeText("mp4") }
        val callback = Callback()
        shareContentByJs(options("imagePath" to "file://" + image.path, "state" to "st",
            "microAppInfo" to options("appId" to "app", "title" to "Title", "description" to "Text", "path" to "pages/index"),
            "hashtagSticker" to UTSArray<UTSJSONObject>().apply { push(options("name" to "tag", "offsetX" to 0.5, "offsetY" to 0.25)) },
            "mentionSticker" to UTSArray<UTSJSONObject>().apply { push(options("openId" to "open-1", "offsetX" to 1, "offsetY" to 2)) },
            "topColor" to "#FF0000", "bottomColor" to "#0000FF"), callback)
        // Expected: title becomes appTitle and path becomes appUrl, the stickers keep their
        // hashtag-then-mention order with whole-number offsets as floats, and the hex colors are
        // parsed, so #FF0000 gives Color.RED.
        assertEquals(mapOf("type" to "share", "clientKey" to "client-key", "state" to "st", "shareToType" to 1,
            "imagePaths" to listOf("content://uts.sdk.modules.hlTiktokApix.fileprovider/files/picture.jpg"),
            "appId" to "app", "appTitle" to "Title", "description" to "Text", "appUrl" to "pages/index",
            "stickers" to listOf(mapOf("name" to "tag", "offsetX" to 0.5f, "offsetY" to 0.25f), mapOf("openId" to "open-1", "offsetX" to 1f, "offsetY" to 2f)),
            "shareDailyBGBaseColor" to Color.RED, "shareDailyBGComplementaryColor" to Color.BLUE), douYinRequest())
        answer("share", 0, "errorMsg" to "", "state" to "st")
        // The test sends DouYin's stay-in-app broadcast itself, and it gives a second result with
        // code 1.
        app.sendBroadcast(Intent("com.aweme.opensdk.action.stay.in.dy"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(
            """200 handleShareOrRecordResult {"code":0,"authCode":"","state":"st","scope":"","message":""}""",
            """200 com.aweme.opensdk.action.stay.in.dy {"code":1,"authCode":"","state":"","scope":"","message":"分享成功用户留在抖音应用内"}"""), callback.results)

        shareContentByJs(options("imagePath" to image.path, "videoPath" to video.path), callback)
        assertEquals(mapOf("videoPaths" to listOf("content://uts.sdk.modules.hlTiktokApix.fileprovider/cache/clip.mp4")),
            douYinRequest()!!.filterKeys { it.endsWith("Paths") })
    }

    /**
     * Each callback gets exactly one result: the auth answer goes to second, the one passed most
     * recently, and the share answer then goes to first, even across tiktokDestroyByJs.
     */
    @Test
    fun theLatestCallbackGetsTheAnswer() {
        val first = Callback()
        val second = Callback()
        loginAuthByJs(signIn, first)
        tiktokDestroyByJs()
        loginAuthByJs(signIn, second)
        answer("auth", -2)
        shareContentByJs(options(), first)
        answer("share", 0)
        assertEquals(listOf(1, 1), listOf(first.results.size, second.results.size))
    }
}
