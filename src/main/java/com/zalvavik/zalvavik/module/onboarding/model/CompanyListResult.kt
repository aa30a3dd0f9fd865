package com.zalvavik.zalvavik.module.onboarding.model

/**
 * The companies a user can sign up with. Gson fills the list as an ArrayList.
 */
data class CompanyListResult(val companyList: List<CompanyListModel>?)
