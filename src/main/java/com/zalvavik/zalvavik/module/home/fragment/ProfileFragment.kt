/*
 * Builds a profile screen whose layout depends on the build flavor. Flavors whose name contains
 * "Farmasi" show a block with an account link, and the other flavors show a help block with a
 * support address picked by a second flavor check. On creation the view is inflated and configured
 * in init, and a profile request is sent. Its answer is stored in PreferenceKeeper and the avatar
 * is redrawn from the stored image path. PreferenceKeeper is the state shared by the network
 * answer, later resumes and logout, which clears it but keeps the app language.
 */
package com.zalvavik.zalvavik.module.home.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout

import com.app.BuildConfig
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseFragment
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.activity.ProfileActivity
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.ApplicationUtils
import com.zalvavik.zalvavik.utils.CustomTypefaceSpan
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView

import de.hdodenhof.circleimageview.CircleImageView

class ProfileFragment : BaseFragment() {

    /**
     * Holds the inflated root so onResume can reach the avatar view; it is checked for null before
     * use.
     */
    private var viewMain: View? = null

    override fun getLayoutId(): Int {
        return 0
    }

    override fun onLayoutCreated(view: View) {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching to the container, so inflate returns this root
        // and the later non-null assertions hold.
        viewMain = inflater.inflate(R.layout.fragment_profile, container, false)
        init(viewMain!!)
        // In Farmasi builds this link opens a web page, and in other builds it opens a mail draft;
        // see goToWeb.
        viewMain!!.findViewById<CustomTextView>(R.id.tv_web_link).setOnClickListener {
            goToWeb()
        }
        viewMain!!.findViewById<CustomTextView>(R.id.tv_logout).setOnClickListener {
            logout()
        }
        return viewMain
    }

    private fun init(view: View) {
        // The check is a substring match, so any flavor whose name contains "Farmasi" takes this
        // branch.
        if (BuildConfig.FLAVOR.contains("Farmasi")) {
            view.findViewById<RelativeLayout>(R.id.rl_text).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rl_farmasi).visibility = View.VISIBLE
            view.findViewById<CustomTextView>(R.id.tv_manage_account).visibility = View.VISIBLE
        } else {
            view.findViewById<RelativeLayout>(R.id.rl_text).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.rl_farmasi).visibility = View.GONE
            view.findViewById<CustomTextView>(R.id.tv_manage_account).visibility = View.GONE
            view.findViewById<CustomTextView>(R.id.tv_profile_text)
                .text = getString(R.string.need_help)
            view.findViewById<CustomTextView>(R.id.tv_profile_text2)
                .text = getString(R.string.email_us)
            // goToWeb repeats this same check, so the shown address and the mail target stay
            // matched.
            if (BuildConfig.FLAVOR.contains("PhotoApp")) {
                view.findViewById<CustomTextView>(R.id.tv_web_link)
                    .text = "support.one@mail.example"
            } else {
                view.findViewById<CustomTextView>(R.id.tv_web_link).text =
                    "support.two@mail.example"
            }
        }
        // The listener is set in every flavor, but the view is visible only in Farmasi builds, so
        // only those builds can reach it.
        view.findViewById<CustomTextView>(R.id.tv_manage_account)
            .setOnClickListener {
                baseActivity.launchActivity(
                    ProfileActivity::class.java
                )
            }
        // Shows an image path saved earlier, before the network answer arrives. When the path is
        // empty the view keeps its layout drawable.
        if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.userImage))
            Glide.with(baseActivity).load(PreferenceKeeper.getInstance()?.userImage)
                .apply(RequestOptions().placeholder(R.drawable.placeholder))
                .into(view.findViewById<CircleImageView>(R.id.iv_user))
        // The same address and the same mail target are used in every flavor.
        view.findViewById<CustomTextView>(R.id.tv_gmail_link)
            .text = "support.three@mail.example"
        view.findViewById<CustomTextView>(R.id.tv_gmail_link)
            .setOnClickListener {
                if (BuildConfig.FLAVOR.contains("Farmasi"))
                    ApplicationUtils.sendMail(activity, "support.three@mail.example")
                else
                    ApplicationUtils.sendMail(activity, "support.three@mail.example")
            }
        // Sends the profile request, whose callback later refreshes PreferenceKeeper and the
        // avatar.
        getUserProfile(view)

        // Typeface.createFromAsset throws if the font file cannot be loaded.
        val fontBlack = Typeface.createFromAsset(activity?.assets, "NotoSans-Black.ttf")
        val fontLight = Typeface.createFromAsset(activity?.assets, "NotoSans-Light.ttf")
        val freeUsersGuideline = SpannableStringBuilder(getString(R.string.free_users_guideline))
        val proUsersGuideline = SpannableStringBuilder(getString(R.string.pro_users_guideline))

        // Length of the bold heading at the start of each guideline, per language
        val freeUserSpan = if (PreferenceKeeper.getInstance()?.appLang == "en") 12 else 17
        val proUserSpan = if (PreferenceKeeper.getInstance()?.appLang == "en") 11 else 14

        // Characters from 0 up to freeUserSpan get the black face and the rest get the light face.
        // For example, with appLang "en" characters 0 to 11 are heavy and 12 to the end are light.
        // The string must be at least that long, because setSpan rejects an end past the text.
        freeUsersGuideline.setSpan(
            CustomTypefaceSpan("", fontBlack),
            0,
            freeUserSpan,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        freeUsersGuideline.setSpan(
            CustomTypefaceSpan("", fontLight),
            freeUserSpan,
            freeUsersGuideline.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        view.findViewById<CustomTextView>(R.id.tv_free_user).text = freeUsersGuideline

        // This is the same split as above for the pro text, with a heading of 11 characters in
        // "en" and 14 otherwise.
        proUsersGuideline.setSpan(
            CustomTypefaceSpan("", fontBlack),
            0,
            proUserSpan,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        proUsersGuideline.setSpan(
            CustomTypefaceSpan("", fontLight),
            proUserSpan,
            proUsersGuideline.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        view.findViewById<CustomTextView>(R.id.tv_pro_user).text = proUsersGuideline
    }

    private fun getUserProfile(view: View) {
        // The bar shown here is dismissed in both callbacks, but only if the view still exists.
        baseActivity.showProgressBar(baseActivity)
        ApiClient.getRequest()?.getProfileDetails()?.enqueue(object :
            ApiCallback<UserModel>(baseActivity) {
            override fun onSuccess(t: UserModel?) {
                // The screen may be gone (the system closed it, progress bar and all) before the
                // answer arrives.
                if (getView() == null) return
                try {
                    // A null body makes t!! throw. The catch below takes it, so the progress bar
                    // is still dismissed.
                    t!!.apply {
                        // Name, email, id and plan are written whatever value they carry.
                        PreferenceKeeper.getInstance()?.userName = name
                        PreferenceKeeper.getInstance()?.userEmail = email
                        PreferenceKeeper.getInstance()?.userId = id

                        // Website and profile_pic overwrite the stored values only when they are
                        // non-null, so an absent field keeps the earlier value.
                        website?.let {
                            PreferenceKeeper.getInstance()?.farmasiCode = it
                        }
                        profile_pic?.let {
                            PreferenceKeeper.getInstance()?.userImage = it
                        }

                        PreferenceKeeper.getInstance()?.userSubscription = subscription_plan
                        // Reads the stored path back instead of using profile_pic, so an answer
                        // without a picture still shows the last saved one. In that case mask
                        // serves as both the placeholder and the fallback image.
                        if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.userImage)) {
                            Glide.with(baseActivity)
                                .load(PreferenceKeeper.getInstance()?.userImage)
                                .apply(RequestOptions().placeholder(R.drawable.mask))
                                .into(view.findViewById<CircleImageView>(R.id.iv_user))
                        } else {
                            Glide.with(baseActivity).load(R.drawable.mask)
                                .apply(RequestOptions().placeholder(R.drawable.mask))
                                .into(view.findViewById<CircleImageView>(R.id.iv_user))
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while storing or loading is only logged, and execution continues
                    // to dismiss the bar.
                    Log.d("Exception", e.toString())
                }
                baseActivity.dismissProgressBar()
            }

            override fun onError(error: ErrorBase) {
                // Like onSuccess, this skips all work once the fragment's view has been destroyed.
                if (getView() == null) return
                baseActivity.dismissProgressBar()
            }
        })
    }

    /**
     * Redraws the avatar from PreferenceKeeper on every resume, so a value stored after creation
     * is shown.
     */
    override fun onResume() {
        super.onResume()
        baseActivity.showProgressBar(baseActivity)
        if (viewMain != null) {
            if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.userImage))
                Glide.with(baseActivity).load(PreferenceKeeper.getInstance()?.userImage)
                    .apply(RequestOptions().placeholder(R.drawable.placeholder))
                    .into(viewMain!!.findViewById<CircleImageView>(R.id.iv_user))
            else
                Glide.with(baseActivity).load(R.drawable.mask)
                    .apply(RequestOptions().placeholder(R.drawable.placeholder))
                    .into(viewMain!!.findViewById<CircleImageView>(R.id.iv_user))
        }
        baseActivity.dismissProgressBar()
    }

    private fun logout() {
        // The dialog cannot be cancelled, so only the two buttons close it.
        val myDialog = Dialog(baseActivity)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setCancelable(false)
        myDialog.setContentView(R.layout.inflater_dialog)
        myDialog.findViewById<CustomTextView>(R.id.tv_message).text = getString(R.string.logout_warning)
        val okView = myDialog.findViewById<CustomTextView>(R.id.tv_ok)
        val cancelView = myDialog.findViewById<CustomTextView>(R.id.tv_cancel)
        cancelView.visibility = View.VISIBLE
        okView.setOnClickListener {
            myDialog.dismiss()
            // The language is read before clearData so that it survives logout. For example, a
            // stored "de" is written back after the clear, while a null value stays cleared.
            val preferenceValue = PreferenceKeeper.getInstance()?.appLang
            PreferenceKeeper.getInstance()?.clearData()
            if (preferenceValue != null) PreferenceKeeper.getInstance()?.appLang = preferenceValue

            // Finishing the host activity after launching login removes the profile screen from
            // the back stack.
            baseActivity.launchActivity(LoginActivity::class.java)
            baseActivity.finish()
        }
        cancelView.setOnClickListener { myDialog.dismiss() }
        myDialog.show()
    }

    private fun goToWeb() {
        if (BuildConfig.FLAVOR.contains("Farmasi")){
            val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.site.example "))
            startActivity(httpIntent)
        }else {
            // mailto with ACTION_SENDTO is handled only by apps that accept that scheme, normally
            // mail clients.
            val email = if (BuildConfig.FLAVOR.contains("PhotoApp"))
                "mailto:support.one@mail.example"
            else "mailto:support.two@mail.example"

            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse(email)

            // With no matching app, startActivity throws ActivityNotFoundException. It is caught
            // and logged, so the screen stays open.
            try {
                startActivity(emailIntent)
            } catch (e: ActivityNotFoundException) {
                Log.d("EXCEPTION", "GMAIL not found")
            }
        }
    }
}
