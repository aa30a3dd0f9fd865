/*
 * Stateless singleton click listener whose handler does nothing with the click.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.view.View

internal object NoOpClickListener10 : View.OnClickListener {
    override fun onClick(v: View?) {}
}
