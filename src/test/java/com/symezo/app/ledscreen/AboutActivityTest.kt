/*
 * Starts the about page with the intent fromHome builds for the about button, then taps each row.
 * It checks the intent each row starts, its data or extras, and what it copies to the clipboard.
 */
package com.symezo.app.ledscreen

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import app.binding.AboutBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun eachRowStartsItsIntent() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java, fromHome(R.id.aboutButton)).setup().get()
        // The binding is made on the content view's first child, the layout the activity set.
        val b = AboutBinding.bind(activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        // Each tap takes the next started intent, so rows are checked in the order they are
        // tapped.
        fun tap(row: View): Intent {
            row.performClick()
            return shadowOf(activity).nextStartedActivity
        }
        val market = "market://details?id=" + activity.packageName
        assertEquals(market, tap(b.aboutAuthor).dataString)
        assertEquals(market, tap(b.aboutFeedback).dataString)
        assertEquals(LedScreenConfig.faqUrl, tap(b.aboutShare).dataString)
        assertEquals(activity.getString(R.string.privacy_url), tap(b.aboutHelp).dataString)
        assertEquals(activity.getString(R.string.terms_url), tap(b.aboutPrivacy).dataString)
        assertEquals("https://beian.miit.gov.cn/", tap(b.aboutUpdate).dataString)
        // aboutUpdate is tapped again to check the action of the same link.
        assertEquals(Intent.ACTION_VIEW, tap(b.aboutUpdate).action)

        val share = tap(b.aboutLicense)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(activity.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT))

        // aboutRate starts an intent that wraps the email intent in EXTRA_INTENT, and it copies
        // the support address.
        val email = tap(b.aboutRate).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("support@mail.example", clipboard.primaryClip!!.getItemAt(0).text)

        // The contact row puts the group id in the QQ link and on the clipboard, replacing the
        // address copied before.
        val group = activity.getString(R.string.about_qq_group_id)
        assertEquals("mqqapi://qzone/add_group?group_id=$group", tap(b.aboutContact).dataString)
        assertEquals(group, clipboard.primaryClip!!.getItemAt(0).text)
        // The activation row shows only for an activated copy.
        assertEquals(View.GONE, b.aboutVersion.visibility)
    }
}
