/*
 * Shows the About screen. onCreate inflates the layout, logs an analytics event and wires each row
 * of the binding to a private click handler. Each handler opens a URL or the store page, starts a
 * send or mail intent, or shows the activation dialog. Two handlers also copy text to the
 * clipboard.
 */
package com.symezo.app.ledscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.binding.AboutBinding
import app.common.AndroidUtils
import app.common.EdgeToEdgeActivity
import app.priderel.gradient.DialogHelper
import com.umeng.analytics.MobclickAgent
import io.github.skyhacker2.pay.PaySDK
import java.util.Calendar

class AboutActivity : EdgeToEdgeActivity() {

    /**
     * Assigned in onCreate before any listener is set, so it is always initialised when the
     * contact handler reads it on click.
     */
    private lateinit var binding: AboutBinding

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    private fun onActivateClick(v: View) {
        // Passes the same activation code that onCreate shows in the version row, so the dialog
        // and the row match.
        DialogHelper.showActivationDialog(this, PaySDK.getInstance(this).getActiveCode())
    }

    private fun onTermsClick(v: View) {
        val uri = Uri.parse(getString(R.string.terms_url))
        AndroidUtils.openUri(uri, this)
    }

    private fun onBeianClick(v: View) {
        val uri = Uri.parse("https://beian.miit.gov.cn/")
        AndroidUtils.openUri(uri, this)
    }

    private fun onRateClick(v: View) {
       AndroidUtils.openMarketPage(this)
    }

    private fun onHomepageClick(v: View) {
        val uri = Uri.parse(LedScreenConfig.faqUrl)
        AndroidUtils.openUri(uri, this)
    }

    private fun onCheckClick(v: View) {
        AndroidUtils.openMarketPage(this)
    }

    private fun onShareClick(v: View) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg))
        }
        startActivity(shareIntent)
    }

    private fun onEmailClick(v: View) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_email_title))
        startActivity(Intent.createChooser(intent, getString(R.string.about_email_msg)))
        // Runs after the chooser is started, so the support address is on the clipboard whether or
        // not a mail app is picked.
        AndroidUtils.copyToClipboard("support@mail.example", this)
    }

    private fun onQqGroupClick(v: View) {
        // The group id is the text shown in the contact row, read at click time rather than
        // stored.
        val uri = Uri.parse("mqqapi://qzone/add_group?group_id=" + binding.aboutContact.getContent())
        AndroidUtils.openUri(uri, this)
        // Copies only when the row has content; null content skips the clipboard step.
        binding.aboutContact.getContent()?.let {
            AndroidUtils.copyToClipboard(it.toString(), this)
        }
    }

    private fun onPrivacyClick(v: View) {
        val uri1 = Uri.parse(getString(R.string.privacy_url))
        AndroidUtils.openUri(uri1, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleWindowInsets(binding.root)
        MobclickAgent.onEvent(this, "AboutActivity")
        binding.toolbar.setNavigationOnClickListener { onBackClick(it) }
        // The version row is visible and clickable only while PaySDK reports activation; otherwise
        // it is GONE and gets no listener.
        if (PaySDK.getInstance(this).isActive()) {
            binding.aboutVersion.visibility = View.VISIBLE
            binding.aboutVersion.setOnClickListener { view -> onActivateClick(view) }
            binding.aboutVersion.setContent(PaySDK.getInstance(this).getActiveCode())
        } else {
            binding.aboutVersion.visibility = View.GONE
        }
        binding.aboutAuthor.setContent("5.0.7")
        binding.aboutAuthor.setOnClickListener { view -> onRateClick(view) }
        // Row ids and handler names do not line up: aboutShare opens the FAQ page and aboutRate
        // composes the support email, so check this mapping before renaming either side.
        binding.aboutShare.setOnClickListener { view -> onHomepageClick(view) }
        binding.aboutFeedback.setOnClickListener { view -> onCheckClick(view) }
        binding.aboutLicense.setOnClickListener { view -> onShareClick(view) }
        binding.aboutRate.setOnClickListener { view -> onEmailClick(view) }
        binding.aboutContact.setOnClickListener { view -> onQqGroupClick(view) }
        binding.aboutHelp.setOnClickListener { view -> onPrivacyClick(view) }
        binding.aboutPrivacy.setOnClickListener { view -> onTermsClick(view) }
        binding.aboutUpdate.setOnClickListener { view -> onBeianClick(view) }
        // The year comes from the device clock when the screen is created.
        binding.description.setText("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " Example Software Co.")
    }
}
