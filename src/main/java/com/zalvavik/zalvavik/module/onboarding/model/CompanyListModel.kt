package com.zalvavik.zalvavik.module.onboarding.model

/**
 * One company of the sign-up list; id is what signup sends as companyId.
 */
data class CompanyListModel(val id: String?, val name: String?)
