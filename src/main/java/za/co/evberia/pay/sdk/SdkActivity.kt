/*
 * Hosts the SDK's screens in one activity. On a fresh start it reads a parcelable entry point from
 * the launching intent and navigates the NavHostFragment to the matching global destination, or
 * finishes when none is given. Screens call back through IEvberiaHostActivity: onUnauthorized
 * clears the stored token, keeps a callback and starts login, and onActivityResult stores the
 * returned token and runs that callback. While the activity is resumed, NFC foreground dispatch
 * sends tags back here, and onNewIntent hands seven-byte tag ids to onNfcTokenHex.
 */
package za.co.evberia.pay.sdk

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.koin.setupKoinFragmentFactoryCustom
import za.co.evberia.pay.lib.presentation.common.IEvberiaHostActivity
import za.co.evberia.pay.lib.presentation.scene.token.ValidatorToken
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

class SdkActivity : AppCompatActivity(R.layout.evberia_activity__sdk), IEvberiaHostActivity {
    /**
     * Dependencies come from Koin on first use; LazyThreadSafetyMode.NONE adds no locking, so they
     * should be read from one thread only.
     */
    private val sharedPreferenceManager: SharedPreferenceManager by lazy(mode = LazyThreadSafetyMode.NONE) {
        this.getKoin().get(SharedPreferenceManager::class, null, null)
    }
    private val sdkNavDirector: SdkNavDirector by lazy(mode = LazyThreadSafetyMode.NONE) {
        this.getKoin().get(SdkNavDirector::class, null, null)
    }
    private val payRepo: IPaymentRepository by lazy(mode = LazyThreadSafetyMode.NONE) {
        this.getKoin().get(IPaymentRepository::class, null, null)
    }


    /**
     * Set in onCreate on every creation, including recreation, because onUnauthorized needs it to
     * launch login.
     */
    private lateinit var env: EvberiaSdkEnvironment

    /**
     * Holds the latest callback from onUnauthorized, replacing any earlier one; it runs when login
     * returns RESULT_OK.
     */
    private var afterAuthorization: (() -> Unit)? = null
    override var onNfcTokenHex: ((String) -> Unit)? = null;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupKoinFragmentFactoryCustom()

        val navHost =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHost.navController

        // Throws if the launching intent has no ENVIRONMENT extra.
        env = EvberiaSdkEnvironment.fromValue(intent.getStringExtra("ENVIRONMENT")!!)


        // Navigates only on a fresh start, because after recreation the nav controller restores
        // its own back stack.
        if (savedInstanceState == null) {
            val entryPoint =
                intent?.extras?.getParcelable<EntryPoint?>("ENTRY_POINT")
            when {
                entryPoint ==  EntryPoint.ManageTokens -> {
                    navController.navigate(sdkNavDirector.globalManageTokens())
                }
                entryPoint ==  EntryPoint.ScanQrCode -> {
                    navController.navigate(sdkNavDirector.globalScan())
                }
                entryPoint ==  EntryPoint.TopUp -> {
                    navController.navigate(sdkNavDirector.globalTopUp())
                }
                // Payment carries an id, so it is matched by type; the other entry points are
                // objects and are compared by equality.
                entryPoint is EntryPoint.Payment -> {
                    navController.navigate(sdkNavDirector.globalLoadPayment(entryPoint.paymentId))
                }
                entryPoint ==  EntryPoint.Statement -> {
                    navController.navigate(sdkNavDirector.globalStatement())
                }
                entryPoint ==  EntryPoint.Transfer -> {
                    navController.navigate(sdkNavDirector.globalTransfer())
                }
                entryPoint == null -> {
                    finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the login screen
        if (requestCode == EvberiaPay.EVBERIA_LOGIN_ACTIVITY_REQUEST) {
            when (resultCode) {
                RESULT_OK -> {
                    // Throws if login returns OK without data or without ACCESS_TOKEN.
                    val accessToken = data!!.getStringExtra("ACCESS_TOKEN")!!
                    sharedPreferenceManager.accessToken = accessToken
                    if (afterAuthorization != null)
                        afterAuthorization!!.invoke()
                    else
                        Log.e("EVBERIA", "SdkActivity::onAuthorised method null")
                }
                // The stored token is cleared and the same result code is passed on to the SDK's
                // caller.
                EvberiaPay.EVBERIA_RESULT_UN_AUTH -> {
                    // Invalid access token
                    sharedPreferenceManager.accessToken = null
                    setResult(EvberiaPay.EVBERIA_RESULT_UN_AUTH)
                    finish()
                }
                else -> {
                    // Any other result, for example a cancelled login, closes the SDK.
                    finish()
                }
            }
        }
    }

    override fun onPause() {
        // Turned off before super.onPause so that it pairs with the enable in onResume.
        NfcAdapter.getDefaultAdapter(this)?.disableForegroundDispatch(this)
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        NfcAdapter.getDefaultAdapter(this)?.apply {
            // With null filters and tech lists, every discovered tag is dispatched to this
            // activity.
            enableForegroundDispatch(
                this@SdkActivity,
                nfcPendingIntent,
                null, null
            )
        }
    }

    // NFC

    private val nfcPendingIntent by lazy {
        // Reuses the launching intent, so tag intents come back to this activity through
        // onNewIntent.
        PendingIntent.getActivity(
            this,
            0,
            intent,
            0
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val tagId = intent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)?.id
        tagId?.let {
            // Tags whose id is not seven bytes are ignored, and nothing happens if no listener is
            // set.
            if (it.size == 7)
                onNfcTokenHex?.invoke(ValidatorToken.tagToTokenBytes(it))
        }
    }

    override fun onUnauthorized(fn: () -> Unit) {
        this.afterAuthorization = fn
        // The old token is cleared before login starts, so it is not sent again.
        sharedPreferenceManager.accessToken = null
        EvberiaPay.launchD6Login(this, env)

    }

    override fun cancelPayment(paymentId: String) {
        // The cancel request runs in the background and is not awaited; the activity finishes at
        // once either way.
        GlobalScope.launch(Dispatchers.IO) {
            payRepo.cancelPayment(paymentId)
        }

        // Return cancelled payment id
        val intent = Intent()
        intent.putExtra("PAYMENT_ID", paymentId)
        setResult(RESULT_CANCELED, intent)
        finish()
    }


    override fun backOnPaymentResult() {
        finish()
    }

    /**
     * Parcelable so it can travel as the ENTRY_POINT intent extra.
     */
    sealed class EntryPoint : Parcelable {
        @Parcelize
        class Payment(val paymentId: String) : EntryPoint()

        @Parcelize
        object Transfer : EntryPoint()

        @Parcelize
        object TopUp : EntryPoint()

        @Parcelize
        object Statement : EntryPoint()

        @Parcelize
        object ManageTokens : EntryPoint()

        @Parcelize
        object ScanQrCode : EntryPoint()
    }
}
