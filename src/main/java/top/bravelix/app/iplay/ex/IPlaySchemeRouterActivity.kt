/*
 * Receives iplay links and decides where they go. Drive links, and any link while a MainActivity
 * is registered in Bean, are handed to MainActivity; other links become a PlayerActivity intent.
 * That intent is kept in pendingPlayerIntent and started when the enter animation completes or
 * when the 360 ms fallback fires, whichever comes first. The router then finishes. A link that
 * cannot be used just finishes the activity.
 */
package top.bravelix.app.iplay.ex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.module.Bean

class IPlaySchemeRouterActivity : Activity() {
    private var pendingPlayerIntent: Intent? = null

    private val routeHandler = Handler(Looper.getMainLooper())
    private val directPlayerFallback = Runnable {
        launchPendingPlayerIntent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        route(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        route(intent)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        launchPendingPlayerIntent()
    }

    /**
     * Clearing the pending intent and the handler queue stops an already posted fallback from
     * launching the player after destruction.
     */
    override fun onDestroy() {
        pendingPlayerIntent = null
        routeHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Also runs from onNewIntent, so a newer link replaces a pending one.
     */
    private fun route(intent: Intent) {
        val data = intent.data
        if (data == null) {
            finish()
            return
        }

        val scheme = data.scheme.orEmpty()
        // This is a startsWith check, so iplays links pass too.
        if (!scheme.startsWith("iplay")) {
            finish()
            return
        }

        // Drive links, or a running main screen, are handed over to MainActivity.
        if (data.host == "drive" || Bean.XGET(MainActivity::class.java) != null) {
            // The copy keeps the data and extras. CLEAR_TOP with SINGLE_TOP lets an existing
            // MainActivity receive it through onNewIntent instead of starting a new instance.
            val targetIntent = Intent(intent)
                .setClass(this, MainActivity::class.java)
                .addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            startActivity(targetIntent)
            applyNoAnimation()

            finish()
            return
        }

        val playerIntent = buildPlayerIntent(data)
        if (playerIntent == null) {
            finish()
            return
        }

        schedulePlayerLaunchAfterEnterAnimation(playerIntent)
    }

    private fun buildPlayerIntent(uri: Uri): Intent? {
        // A play link of type url carries its target as Base64 in the url parameter, and the
        // decoded text becomes the target. A missing or invalid value gives null, and the router
        // finishes.
        val targetUri = if (uri.host == "play" && uri.getQueryParameter("type") == "url") {
            val encodedUrl = uri.getQueryParameter("url") ?: return null
            val decoded = try {
                Base64.decode(encodedUrl, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                return null
            }
            Uri.parse(String(decoded, Charsets.UTF_8))
        } else {
            Uri.parse("^iplay".toRegex().replaceFirst(uri.toString(), "http"))
        }

        // The original link is passed as the option URI, so its iplay.* parameters win over those
        // on the target.
        val query = IPlayPlaybackQueryUtil.extract(targetUri, uri)
        // Local file and content targets are not opened from a link.
        val targetScheme = query.url?.scheme
        if (targetScheme.equals("file", true) || targetScheme.equals("content", true)) {
            return null
        }
        return Intent(Intent.ACTION_VIEW, query.url)
            .setClass(this, PlayerActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .also { IPlayPlaybackQueryUtil.applyToIntent(it, query) }
    }

    private fun applyNoAnimation() {
        overridePendingTransition(0, 0)
    }

    // Waits for the enter animation, with a timed fallback in case it never completes.
    private fun schedulePlayerLaunchAfterEnterAnimation(playerIntent: Intent) {
        pendingPlayerIntent = playerIntent
        // Removing before posting keeps at most one fallback queued when route runs again.
        routeHandler.removeCallbacks(directPlayerFallback)
        routeHandler.postDelayed(directPlayerFallback, DIRECT_PLAYER_FALLBACK_DELAY_MS)
    }

    private fun launchPendingPlayerIntent() {
        // Cleared first, so the second of the two triggers finds nothing and returns.
        val playerIntent = pendingPlayerIntent ?: return
        pendingPlayerIntent = null
        routeHandler.removeCallbacks(directPlayerFallback)

        if (!isFinishing && !isDestroyed) {
            startActivity(playerIntent)
            applyPlayerOpenAnimation()
        }
        // Finishes even when the player was not started.
        finish()
    }

    private fun applyPlayerOpenAnimation() {
        // overrideActivityTransition exists from API 34; older versions use the deprecated
        // overridePendingTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_OPEN,
                R.anim.fade_in,
                0
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.fade_in, 0)
        }
    }

    companion object {
        private const val DIRECT_PLAYER_FALLBACK_DELAY_MS = 360L
    }
}
