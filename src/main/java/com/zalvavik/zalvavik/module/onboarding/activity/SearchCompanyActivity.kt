/*
 * Loads the company list once from the API, shows it in a RecyclerView, filters it as the user
 * types, and returns the chosen company to the calling activity. companyList holds the full server
 * result and filterList holds the subset currently shown. searchCompany rebuilds filterList and
 * setAdapter binds a new adapter to it. Click positions index into filterList, so filterList must
 * match what the adapter shows.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.R
import com.farmasi.photoapp.R as PhotoR
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.adapter.AdapterCompanyList
import com.zalvavik.zalvavik.module.onboarding.model.CompanyListModel
import com.zalvavik.zalvavik.module.onboarding.model.CompanyListResult
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.ItemClickListener
import kotlinx.android.synthetic.main.activity_search_company.*

class SearchCompanyActivity : BaseActivity(), ItemClickListener {

    private lateinit var rvCompanies: RecyclerView

    private var adapterCompanies: AdapterCompanyList? = null
    // Full server list; it stays null unless a load returns at least one company.
    private var companyList: ArrayList<CompanyListModel>? = null
    // List currently shown; onItemClickListener reads the selected id and name from it by
    // position.
    private var filterList: ArrayList<CompanyListModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_company)
        initViews()
    }

    private fun initViews() {
        rvCompanies = findViewById(R.id.rv_company)

        iv_back.setOnClickListener { finish() }

        edt_company.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit filters again against the full list, not against the previous result.
                searchCompany(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })


        getCompaniesList()

    }

    private fun getCompaniesList() {
        showProgressBar(this)
        ApiClient.getRequest()?.companyList!!.enqueue(object : ApiCallback<CompanyListResult>(this) {
            override fun onSuccess(list: CompanyListResult?) {
                dismissProgressBar()

                // A missing or empty result stores nothing and sets no adapter, so later searches
                // run over an empty list.
                if ((list?.companyList?.size ?: 0) > 0) {
                    companyList = list?.companyList as ArrayList
                    filterList = list?.companyList as ArrayList
                    setAdapter()
                }
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
            }
        })
    }

    /**
     * Search Company by name
     */
    private fun searchCompany(key: String) {
        // A fresh list is built so companyList is never changed. Matching is a case-insensitive
        // substring test, so "tech" matches "BioTech Labs", and an empty key restores the full
        // list.
        filterList = ArrayList()

        if (TextUtils.isEmpty(key)) {
            filterList = companyList
        } else {
            for (i in companyList.orEmpty().indices) {
                if (companyList!![i].name!!.toLowerCase().contains(key.toLowerCase())) {
                    filterList?.add(companyList!![i])
                }
            }
        }
        setAdapter()
    }

    private fun setAdapter() {

        // A new adapter and layout manager are created on every call instead of updating the
        // existing adapter.
        adapterCompanies = AdapterCompanyList(this, filterList, this)
        rvCompanies.adapter = adapterCompanies
        rvCompanies.layoutManager = LinearLayoutManager(this)
    }

    override fun onItemClickListener(view: View?, pos: Int) {
        // Only clicks on the row view with id rl_main return a result. The company id and name go
        // back under the COMPANY_ID and COMPANY_NAME keys with RESULT_OK.
        if (view?.id == PhotoR.id.rl_main) {
            val i = Intent()
            i.putExtra(AppConstant.PrefsName.COMPANY_ID, filterList!![pos].id)
            i.putExtra(AppConstant.PrefsName.COMPANY_NAME, filterList!![pos].name)
            setResult(Activity.RESULT_OK, i)
            finish()
        }
    }
}
