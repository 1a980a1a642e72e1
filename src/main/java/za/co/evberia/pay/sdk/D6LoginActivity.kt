/*
 * Exchanges a D6 token passed in the launching intent for an access token through the view model
 * and returns it as the activity result. Loading state drives a spinning loader, an OK popup ends
 * with the unauthorised result, and a retry popup either repeats the exchange with the same token
 * or cancels.
 */
package za.co.evberia.pay.sdk

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.getViewModel
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.presentation.utils.PopupUtils
import kotlin.LazyThreadSafetyMode

class D6LoginActivity : AppCompatActivity(), EvberiaKoinComponent {

    /**
     * Lazy without locking; it is only touched from onCreate and observer callbacks.
     */
    val viewModel: D6LoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<D6LoginViewModel>()
    }

    /**
     * Spins the loader about its own centre, one full turn every five seconds at constant speed,
     * until cleared.
     */
    private val loaderAnimation: RotateAnimation = RotateAnimation(
        0.0f,
        360.0f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    ).apply {
        duration = 5000
        repeatCount = Animation.INFINITE
        repeatMode = Animation.RESTART
        fillAfter = true
        interpolator = LinearInterpolator()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.evberia_activity__d6_login)

        val d6Token = intent.getStringExtra("D6_TOKEN")

        // Without a token nothing can be exchanged, so the activity ends before any observers are
        // attached.
        if (d6Token == null) {
            // 401 signals that no access token was obtained
            setResult(EvberiaPay.EVBERIA_RESULT_UN_AUTH)
            finish()
            return
        }

        viewModel.d6LoginAction(d6Token)

        // The caller reads the token from the ACCESS_TOKEN extra of a RESULT_OK intent.
        viewModel.loginResult.observe(this, Observer { accessToken ->
            Intent().also { intent ->
                intent.putExtra("ACCESS_TOKEN", accessToken)
                setResult(RESULT_OK, intent)
            }

            finish()
        })

        viewModel.loading.observe(this, Observer { loading ->
            if (loading) {
                findViewById<ImageView>(R.id.evberia_loader).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.evberia_loader).startAnimation(loaderAnimation)
            } else {
                findViewById<ImageView>(R.id.evberia_loader).clearAnimation()
                findViewById<ImageView>(R.id.evberia_loader).visibility = View.INVISIBLE
            }
        })

        viewModel.okayPopup.observe(this, Observer { popupMessage ->
            PopupUtils.showOkPopup(this, popupMessage) { _, _ ->
                setResult(EvberiaPay.EVBERIA_RESULT_UN_AUTH)
                finish()
            }
        })

        // Retry reuses the token captured from the intent; closing returns RESULT_CANCELED rather
        // than the unauthorised code.
        viewModel.retryPopup.observe(this, Observer { popupMessage ->
            PopupUtils.showRetryClosePopup(this, popupMessage) { isRetry, _, _ ->
                if (isRetry) {
                    viewModel.d6LoginAction(d6Token)
                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        })
    }
}
