package com.zalvavik.zalvavik.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId() and hands the view to onLayoutCreated, unless a fragment inflates its own.
 */
abstract class BaseFragment : Fragment() {

    /**
     * The hosting activity; valid from onAttach, so also inside onCreateView.
     */
    val baseActivity: BaseActivity
        get() = requireActivity() as BaseActivity

    abstract fun getLayoutId(): Int

    abstract fun onLayoutCreated(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onLayoutCreated(view)
    }
}
