/*
 * Inflates one inflater_company_list row per company. Each ViewHolder looks up its name text and
 * rl_main once. Every bind resets both the text and the click listener, so a recycled row reports
 * its new position.
 */
package com.zalvavik.zalvavik.module.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvavik.zalvavik.module.onboarding.model.CompanyListModel
import com.zalvavik.zalvavik.utils.ItemClickListener

/**
 * Shows the name of each company. A tap on a row reports the row (rl_main) and its index in
 * companyList; a null list shows no rows.
 */
class AdapterCompanyList(val context: Context, val companyList: ArrayList<CompanyListModel>?, val itemClickListener: ItemClickListener) :
    RecyclerView.Adapter<AdapterCompanyList.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCompanyName = view.findViewById<TextView>(com.app.R.id.tv_company_name)
        val rlMain = view.findViewById<View>(com.app.R.id.rl_main)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false, so the row takes its layout params from parent while RecyclerView
        // attaches it itself.
        val view = LayoutInflater.from(context).inflate(com.app.R.layout.inflater_company_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! cannot fail here, since getItemCount gives 0 for a null list and then no row is
        // bound.
        holder.tvCompanyName.text = companyList!![position].name
        holder.rlMain.setOnClickListener {
            itemClickListener.onItemClickListener(holder.rlMain, position)
        }
    }

    override fun getItemCount(): Int {
        return companyList?.size ?: 0
    }
}
