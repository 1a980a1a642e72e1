/*
 * Shows a welcome screen: its legal link opens a URL externally, and its next button marks the
 * welcome as shown, launches any Intent stored under KEY_ENTRY_INTENT, then closes.
 */
package za.co.evberia.pay.sdk

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import org.koin.core.component.inject
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

/**
 * Extra key under which a caller packs the Intent to launch once the welcome screen is passed.
 */
const val KEY_ENTRY_INTENT = "KEY_FUTURE_INTENT"

class WelcomeActivity: FragmentActivity(), EvberiaKoinComponent {

    private val sharedPrefManager: SharedPreferenceManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.evberia_activity__welcome)

        findViewById<TextView>(R.id.v_ts_and_cs).
            setOnClickListener {
                Intent(Intent.ACTION_VIEW).also {
                    it.data = Uri.parse(getString(R.string.evberia_url_legal))
                    startActivity(it)
                }
            }

        findViewById<AppCompatButton>(R.id.evberia_next).
        setOnClickListener {
            sharedPrefManager.shownWelcome = true
            // Without the extra, the button only sets the flag and finishes.
            if (intent.hasExtra(KEY_ENTRY_INTENT)) {
                // The extra must be an Intent; any other Parcelable makes this cast throw.
                startActivity(intent.getParcelableExtra<Parcelable>(KEY_ENTRY_INTENT) as Intent)
            }
            // Finishing after the launch removes this screen from the back stack, so pressing back
            // does not return to it.
            finish()
        }
    }
}
