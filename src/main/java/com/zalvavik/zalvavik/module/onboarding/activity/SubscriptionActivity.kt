/*
 * Runs a subscription screen that offers a free plan and a paid monthly subscription sold through
 * Google Play Billing, then records the chosen plan with the app's server and opens the home
 * screen. init styles the terms text, labels the current plan, wires both buttons and then
 * connects the billing client; once connected, loadAllSKUs fetches the subscription details that
 * the pro button needs to start a purchase. Purchase results arrive in onPurchasesUpdated, which
 * acknowledges the purchase and either sends the plan at once or, for an already owned
 * subscription, after a restore dialog. The shared subsId decides whether setUserSubscriptionPlan
 * sends a purchase token or only a plan number.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.CustomTypefaceSpan
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView
import kotlinx.android.synthetic.main.activity_subscription.*

class SubscriptionActivity : BaseActivity(), PurchasesUpdatedListener {
    // Built in setupBillingClient, which init calls last; the buttons, the purchase callback and
    // acknowledgePurchase all use it afterwards.
    private lateinit var billingClient: BillingClient
    // Purchase token of the latest bought or restored subscription; while empty,
    // setUserSubscriptionPlan sends only the plan number.
    private var subsId = ""
    private val skuList = listOf("farmasiphotoapp1")
    // Filled by loadAllSKUs and handed to the billing flow when the pro button is tapped.
    private lateinit var skuDetails: SkuDetails
    // Set only by init; when true, both buttons act at once and the stored plan is neither shown
    // nor checked.
    private var fromSignup = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        init()
    }

    private fun init() {
        // Only the presence of the extra matters, not its value.
        if (intent != null && intent.hasExtra(AppConstant.PrefsName.FROM_WHERE)) {
            fromSignup = true
        }

        // Stays visible until billing setup or the SKU query finishes; both paths dismiss it.
        showProgressBar(this)

        val typeface: Typeface =
            Typeface.createFromAsset(this.assets, "NotoSans-Black.ttf")
        val lightfont: Typeface =
            Typeface.createFromAsset(this.assets, "NotoSans-Light.ttf")

        val termCondition = SpannableStringBuilder(getString(R.string.by_joining_you_agree_to_our_privacy_policy))
        // Offset where the bold part of the terms text starts for the current language
        val i = if (PreferenceKeeper.getInstance()?.appLang == "en") 27 else 26
        // The text is split at i: with "en", characters 0 to 26 get the light font and 27 to the
        // end the black font; other languages move the split one character earlier.
        termCondition.setSpan(
            CustomTypefaceSpan("", typeface),
            i,
            termCondition.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        termCondition.setSpan(
            CustomTypefaceSpan("", lightfont),
            0,
            i,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv_terms.text = termCondition
        // Opens the privacy policy URL in whatever app handles ACTION_VIEW.
        tv_terms.setOnClickListener {
            val browserIntent =
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(AppConstant.WebLinks.PRIVACY_POLICY_URL)
                )
            startActivity(browserIntent)
        }

        // Stored plan 1 marks the free button and plan 2 the pro button as subscribed; coming from
        // signup, both keep their default text.
        if (PreferenceKeeper.getInstance()?.userSubscription == 1 && !fromSignup) {
            tv_free_subscribe.text = getString(R.string.subscribed)
        }

        if (PreferenceKeeper.getInstance()?.userSubscription == 2 && !fromSignup) {
            tv_pro_subscribe.text = getString(R.string.subscribed)
        }


        // From signup the purchase always starts; otherwise it starts only when the stored plan is
        // not 2, so tapping while already on plan 2 does nothing.
        tv_pro_subscribe.setOnClickListener {
            if (fromSignup) {
                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
                billingClient.launchBillingFlow(this, flowParams)
            } else {
                if (PreferenceKeeper.getInstance()?.userSubscription != 2) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()
                    billingClient.launchBillingFlow(this, flowParams)
                }
            }
        }

        // From signup this registers plan 1 with the server straight away, clearing subsId so the
        // plan-only request is sent; otherwise it only shows the downgrade message when the user
        // is not already on plan 1, and changes nothing.
        tv_free_subscribe.setOnClickListener {
            if (fromSignup) {
                subsId = ""
                showProgressBar(this)
                setUserSubscriptionPlan(1, System.currentTimeMillis())
            } else {
                if (PreferenceKeeper.getInstance()?.userSubscription != 1) {
                    DialogUtils.showValidationDialog(this, getString(R.string.downgrade_to_free))
                }
            }
        }
        // Runs after the listeners are attached.
        setupBillingClient()
    }

    private fun setupBillingClient() {
        // The activity is the purchases listener, so every billing flow result comes back to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this).build()

        // The connection is asynchronous; a failed setup only removes the progress bar, and a
        // later disconnect also shows an error toast.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs()
                } else {
                    dismissProgressBar()
                }
            }

            override fun onBillingServiceDisconnected() {
                dismissProgressBar()
                showToast(getString(R.string.api_error))
            }
        })
    }

    private fun loadAllSKUs() {
        // Guards against querying before the connection is usable, in which case the user is asked
        // to try again.
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
                .build()
            billingClient.querySkuDetailsAsync(
                params
            ) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList!!.isNotEmpty()) {
                    // Keeps the last entry of the result; with the one SKU queried this is
                    // normally the only entry.
                    for (skuDetails1 in skuDetailsList) {
                        skuDetails = skuDetails1
                    }
                    if (skuDetails != null && !TextUtils.isEmpty(skuDetails.price)) {
                        // Shows the store's formatted price followed by the per-month string, for
                        // example a price of 4.99 becomes "4.99 " plus that text.
                        tv_tax.text = skuDetails.price + " " + getString(R.string.per_month)
                    }
                    dismissProgressBar()
                } else {
                    dismissProgressBar()
                    showToast(getString(R.string.api_error))
                }
            }
        } else {
            dismissProgressBar()
            showToast(getString(R.string.please_try_again))
        }
    }

    // Only entries in the PURCHASED state are handled; each one sets subsId to its token and is
    // acknowledged with type 1 and the current time, which leads to plan 2 being sent.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }
                subsId = purchase.purchaseToken
                showProgressBar(this)
                acknowledgePurchase(purchase.purchaseToken, System.currentTimeMillis(), 1)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // For a subscription the user already owns, the subscription purchase history is
            // searched for the first record with this SKU; its token and original purchase time go
            // to acknowledgePurchase with type 2, which leads to the restore dialog.
            showProgressBar(this)
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { billing, purchase ->
                if (purchase != null && purchase.size > 0) {
                    for (i in 0 until purchase.size) {
                        if (purchase[i].sku == "farmasiphotoapp1") {
                            subsId = purchase[i].purchaseToken
                            acknowledgePurchase(subsId, purchase[i].purchaseTime,2)
                            break
                        }
                    }
                }
            }
        }else{
            // Any other response code only shows an error toast.
            showToast(getString(R.string.api_error))
        }
    }
    // The acknowledge result is only logged; the next step runs right after the request is queued,
    // without waiting for that result. Type 1 sends plan 2 directly, and any other type asks the
    // user first through the restore dialog.
    private fun acknowledgePurchase(
        purchaseToken: String,
        time: Long,
        type:Int
    ) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { billingResult ->
            billingResult.debugMessage
            Log.d(
                "responseCode",
                java.lang.String.valueOf(billingResult.responseCode)
            )
        }
        if(type==1){
            setUserSubscriptionPlan(2, time)
        } else{
            showRestoreDialog(time)
        }
    }

    // Cancel closes both the dialog and the progress bar; OK sends plan 2 with the purchase time
    // taken from the history record.
    private fun showRestoreDialog(time: Long) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.inflater_dialog)
        if (!dialog.isShowing) {
            dialog.show()
        }
        val tv_message = dialog.findViewById<CustomTextView>(R.id.tv_message)
        val tv_cancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        val tv_ok = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        tv_cancel.visibility = View.VISIBLE

        tv_cancel.setOnClickListener {
            dialog.dismiss()
            dismissProgressBar()
        }
        tv_ok.text = getString(R.string.restore)
        tv_message.text = getString(R.string.restore_msg)
        tv_ok.setOnClickListener {
            dialog.dismiss()
            setUserSubscriptionPlan(2, time)
        }
    }


    // The plan-only request is built first and replaced by the token-and-time request whenever
    // subsId is set, so in that case the plan number itself is not sent to the server. On success
    // the plan is stored locally and the home screen opens; on error the server's message, if any,
    // is shown.
    private fun setUserSubscriptionPlan(plan: Int, time: Long) {
        val request = ApiClient.getRequest()
        var api = request?.setSubscription(plan)
        if (!TextUtils.isEmpty(subsId)) {
            api = request?.setSubscription(subsId, time)
        }
        api!!.enqueue(object : ApiCallback<UserModel>(this) {
            override fun onSuccess(model: UserModel) {
                dismissProgressBar()
                // This stored value is what init reads on later visits to label the buttons and to
                // block repeated purchases.
                PreferenceKeeper.getInstance()?.userSubscription = plan
                launchActivity(HomeActivity::class.java)
            }

            override fun onError(errorBody: ErrorBase?) {
                dismissProgressBar()
                if (errorBody != null && !TextUtils.isEmpty(errorBody.msg)) {
                    DialogUtils.showValidationDialog(this@SubscriptionActivity, errorBody.msg)
                }
            }
        })
    }
}
