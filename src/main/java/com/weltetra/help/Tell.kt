package com.weltetra.help

import android.content.Context

import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

import java.io.IOException

fun guideHttp(): OkHttpClient = OkHttpClient.Builder().callTimeout(20L, TimeUnit.SECONDS).build()

/**
 * Tells the website it was saved, by a POST to its done URL, and remembers
 * which host was last told.
 */
object Tell {
    private val http = guideHttp()

    /** Was this site's host the last one told? */
    fun told(ctx: Context, site: SiteInfo): Boolean =
        ctx.getSharedPreferences("guide", Context.MODE_PRIVATE).getString("told_for", "") == site.host

    /** done(true) only when the website answered with "ok": true. */
    fun send(
        ctx: Context,
        site: SiteInfo,
        done: (Boolean) -> Unit,
    ) {
        // Only the application context is kept, since the callback runs after send returns.
        val appContext = ctx.applicationContext
        val body = JSONObject()
            .put("what", "website_saved")
            .put("v", 4)
            .toString()
            .toRequestBody("application/json".toMediaType())
        // An unusable done URL makes the builder throw; done(false) is then called at once, on the
        // caller's thread.
        val req = try {
            Request.Builder().url(site.doneUrl())
                .header("User-Agent", "WeltetraHelp/1.3").post(body).build()
        } catch (_: IllegalArgumentException) {
            // The done URL could not be built into a request
            return done(false)
        }

        http.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = done(false)
            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status, an unreadable body or a missing "ok" all count as false.
                val ok = if (response.isSuccessful) try {
                    JSONObject(response.body?.string().orEmpty()).optBoolean("ok")
                } catch (e: Exception) {
                    false
                } else false
                response.close()
                // The host is stored only on success, so after a failure told() still reports the
                // previous host.
                if (ok) appContext.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                    .putLong("told_at", System.currentTimeMillis())
                    .putString("told_for", site.host).apply()
                done(ok)
            }
        })
    }
}
