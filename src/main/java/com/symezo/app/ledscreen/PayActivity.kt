/*
 * Runs the in-app purchase through PaySDK and unlocks the app with an activation code. onCreate
 * picks one of three paths. A stored order that is not yet active is queried and, if paid,
 * activated. An already active app gets a message and closes. Otherwise fetchPayUrl requests
 * payment parameters and handlePayUrl opens the payment screen. When the user comes back, onResume
 * runs checkOrder on the order that handlePayUrl recorded, which either activates or offers a
 * retry. Every RxJava subscription goes into mDisposable and is delivered on the main thread,
 * because the callbacks show dialogs and toasts.
 */
package com.symezo.app.ledscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import app.common.EdgeToEdgeActivity
import app.priderel.gradient.DialogHelper

import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.pay.activity.PaymentActivity
import io.github.skyhacker2.pay.models.PayInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class PayActivity : EdgeToEdgeActivity() {

    companion object {
        private val TAG = PayActivity::class.java.simpleName
    }

    private lateinit var mToolbar : Toolbar
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mDisposable : CompositeDisposable

    /**
     * Set by handlePayUrl. checkOrder reads it, so checkOrder may run only after a payment URL has
     * been handled.
     */
    private lateinit var mOrderId : String
    private lateinit var mPaySDK : PaySDK

    /**
     * Set when a payment is started, so that the next onResume knows it should check the order.
     */
    private var waitingForPayment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.symezo.app.ledscreen.R.layout.activity_pay)
        handleWindowInsetsById(com.symezo.app.ledscreen.R.id.root_pay)
        mToolbar = findViewById(com.symezo.app.ledscreen.R.id.toolbar)
        mProgressBar = findViewById(com.symezo.app.ledscreen.R.id.progressBar)

        setSupportActionBar(mToolbar)
        supportActionBar?.setTitle("LED显示屏内购")

        mPaySDK = PaySDK.getInstance(this)
        mDisposable = CompositeDisposable()

        mProgressBar.visibility = View.VISIBLE

        // 有订单但未激活
        if (!mPaySDK.isActive && mPaySDK.orderId != null) {
            // This query uses the order id that PaySDK stored, not mOrderId, which is unset at
            // this point. A paid order's activation code goes to activeApp. Success shows the code
            // and closes the screen on dismiss; a false result or an error shows a message and
            // leaves the screen open.
            mDisposable.add(mPaySDK.queryOrder(mPaySDK.orderId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ orderInfo ->
                        if (orderInfo.isPay) {
                            mDisposable.add(mPaySDK.activeApp(orderInfo.activeCode)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        if (it) {
                                            DialogHelper.showActivationDialog(this, orderInfo.activeCode).setOnDismissListener {
                                                finish()
                                            }
                                        } else {
                                            DialogHelper.showMessageDialog(this, "激活失败", "无效激活码")
                                        }
                                    }, {
                                        Log.e(TAG, Log.getStackTraceString(it))
                                        DialogHelper.showMessageDialog(this, "激活失败", "发生错误")
                                    }))

                        } else {
                            // An unpaid stored order falls through to the same payment flow as a
                            // first purchase.
                            fetchPayUrl()
                        }
                    }, {
                        Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show()
                    }))
            // Returning here keeps onCreate from also reaching fetchPayUrl below while the query
            // is still running.
            return
        }

        // 已激活
        if (mPaySDK.isActive) {
            DialogHelper.showMessageDialog(this, "你已经购买", "")
                    .setOnDismissListener {
                        finish()
                    }
            return
        }

        fetchPayUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending queries, so their callbacks do not show dialogs on a destroyed
        // activity.
        mDisposable.dispose()
    }

    override fun onResume() {
        super.onResume()

        // onResume also runs on first start. The flag keeps checkOrder from running before a
        // payment was opened. It is cleared before the check so that a later resume does not query
        // again. The check also waits until PaySDK holds an order id.
        if (waitingForPayment) {
            if (mPaySDK.orderId != null) {
                waitingForPayment = false
                checkOrder()
            }
        }
    }

    /**
     * Queries mOrderId. An unpaid order gets a dialog that cannot be cancelled: close finishes the
     * screen, and refresh calls checkOrder again, so the user can retry any number of times. A
     * paid order is activated the same way as in onCreate.
     */
    private fun checkOrder() {
        mDisposable.add(mPaySDK.queryOrder(this.mOrderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ orderInfo ->
                    if (!orderInfo.isPay) {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle("购买失败")
                                .setMessage("订单未支付\n如果你已经支付，请按刷新按钮刷新状态，如果还不成功，请加作者QQ，\"关于\"-\"QQ\"")
                                .setPositiveButton("关闭") { _, _ ->
                                    finish()
                                }
                                .setNegativeButton("刷新") { _, _ ->
                                    checkOrder()
                                }
                                .setCancelable(false)
                        builder.create().show()
                    } else {
                        mDisposable.add(mPaySDK.activeApp(orderInfo.activeCode)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    if (it) {
                                        DialogHelper.showActivationDialog(this, orderInfo.activeCode).setOnDismissListener {
                                            finish()
                                        }
                                    } else {
                                        DialogHelper.showMessageDialog(this, "激活失败", "无效激活码")
                                    }
                                }, {
                                    DialogHelper.showMessageDialog(this, "激活失败", "发生错误")
                                }))
                    }
                }, {
                    // A failed query shows an error message and the screen stays open.
                    DialogHelper.showMessageDialog(this, "激活失败", "发生错误")
                            .setOnDismissListener {
                                it.dismiss()
                            }
                }))
    }

    /**
     * Records the order id from the payment parameters, logs the payment URL built for that id and
     * starts PaymentActivity for the order. The outcome is picked up in onResume.
     */
    private fun handlePayUrl(payInfo: PayInfo) {
        this@PayActivity.mOrderId = payInfo.orderId
        val url = PaySDK.getInstance(this@PayActivity).getPayUrl(this@PayActivity.mOrderId)
        Log.d(TAG, "url: $url")

        // 此意图构建后未被启动
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val aliIntent = PaymentActivity.getCallingIntent(this@PayActivity, this@PayActivity.mOrderId)
        startActivity(aliIntent)
    }

    fun fetchPayUrl() {
        // The flag is set before the request is sent; onResume still waits until PaySDK holds an
        // order id before it checks.
        waitingForPayment = true
        mDisposable.add(PaySDK.getInstance(this).payUrlParams
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::handlePayUrl) { e ->
                    Toast.makeText(this, "访问错误", Toast.LENGTH_LONG).show()
                })
    }
}
