/*
 * Public entry point of the SDK. `init` records the client details and starts the Koin context
 * with host and client properties plus a module of SDK bindings. Each launch call first reloads
 * modules if the chosen environment's hosts differ from the stored ones, then starts `SdkActivity`
 * for a result (routed through `WelcomeActivity` until the welcome has been shown). The D6 token
 * lives both in memory and in shared preferences. `init` must run first, since the other calls
 * read `appContext` and resolve dependencies from Koin.
 */
package za.co.evberia.pay.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import za.co.evberia.pay.lib.data.room.EvberiaRoomDatabase
import za.co.evberia.pay.lib.koin.EvberiaKoinContext
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

object EvberiaPay {

    const val EVBERIA_REQUEST_CODE = 65535

    const val EVBERIA_LOGIN_ACTIVITY_REQUEST = 300

    // Response codes returned to external client
    const val EVBERIA_RESULT_OK = -1

    const val EVBERIA_RESULT_CLOSED = 0

    const val EVBERIA_RESULT_UN_AUTH = 401

    // Response codes returned to external client regarding executing payment
    const val EVBERIA_PAYMENT_PENDING = 0

    const val EVBERIA_PAYMENT_AUTHORIZED = 1

    const val EVBERIA_PAYMENT_PAID = 2

    const val EVBERIA_PAYMENT_EXPIRED = 3

    const val EVBERIA_PAYMENT_CANCELED = 4

    const val EVBERIA_PAYMENT_PAYMENT_UNAVAILABLE = 400

    const val EVBERIA_PAYMENT_PAYMENT_NOT_FOUND = 404

    const val EVBERIA_IS_ROOT = "EVBERIA_IS_ROOT"

    const val EVBERIA_STATUS = "STATUS"

    const val EVBERIA_PAYMENT_ID = "PAYMENT_ID"

    const val INTENT_ENTRY_POINT = "ENTRY_POINT"

    const val INTENT_ACCESS_TOKEN = "ACCESS_TOKEN"

    const val INTENT_ENVIRONMENT = "ENVIRONMENT"

    const val INTENT_D6_TOKEN = "D6_TOKEN"

    /**
     * Resolved from Koin on first access, so it depends on `init` having initialized the Koin
     * context.
     */
    private val sharedPrefs: SharedPreferenceManager by lazy {
        EvberiaKoinContext.koinApp.koin.get<SharedPreferenceManager>()
    }

    private val db: EvberiaRoomDatabase by lazy {
        EvberiaKoinContext.koinApp.koin.get<EvberiaRoomDatabase>()
    }

    /**
     * Read by `reloadModules`, so any launch before `init` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var appContext: Context

    /**
     * A non-null value marks the SDK as initialized.
     */
    private var clientInfo: ClientInformation? = null

    /**
     * An in-memory token that takes precedence over the copy in shared preferences when
     * `launchD6Login` builds its intent.
     */
    private var d6Token: String? = null

    /**
     * No dispatcher is given, so coroutines launched here run on `Dispatchers.Default`.
     */
    val applicationScope = CoroutineScope(SupervisorJob())

    private val DEFAULT_ENV = EvberiaSdkEnvironment.PROD


    @JvmStatic
    @JvmOverloads
    fun init(clientInformation: ClientInformation, applicationContext: Context, env: EvberiaSdkEnvironment = DEFAULT_ENV) {
        // A repeated call is ignored entirely, including a different client or environment.
        if (clientInfo != null) {
            // Already initialized
            return
        }
        clientInfo = clientInformation
        appContext = applicationContext

        // `reloadModules` later reads and overwrites the two host keys.
        val resolvedProps = mapOf(
            "PROPERTY_IDENTITY_HOST" to env.getIdentityHost(applicationContext),
            "PROPERTY_PAY_HOST" to env.getPayHost(applicationContext),
            "PROPERTY_CLIENT_ID" to clientInformation.clientID,
            "PROPERTY_CLIENT_SECRET" to clientInformation.clientSecret
        )
        val sdkModule = module {
            single { SdkNavDirector() }
            // Binds the interface to the same singleton, so both lookups return one instance.
            single<INavDirector> { get<SdkNavDirector>() }
            viewModel { D6LoginViewModel() }
        }
        EvberiaKoinContext.initialize(appContext, resolvedProps, sdkModule)
    }

    private fun reloadModules(env: EvberiaSdkEnvironment) {
        val identityHost = env.getIdentityHost(appContext)
        val payHost = env.getPayHost(appContext)
        val currentIdentityHost: String? = EvberiaKoinContext.getProperty("PROPERTY_IDENTITY_HOST")
        val currentPayHost: String? = EvberiaKoinContext.getProperty("PROPERTY_PAY_HOST")
        // If both hosts already match, nothing is reloaded and the stored environment value is not
        // rewritten either.
        if (identityHost == currentIdentityHost && payHost == currentPayHost) {
            // We've already loaded modules from the previous env correctly
            return
        }

        // The properties must be set before `reload()` so that the rebuilt modules see the new
        // hosts.
        EvberiaKoinContext.setProperty("PROPERTY_PAY_HOST", payHost)
        EvberiaKoinContext.setProperty("PROPERTY_IDENTITY_HOST", identityHost)

        // Reload Koin modules with new host
        EvberiaKoinContext.reload()

        // Update current env value in shared preferences
        sharedPrefs.environment = env.value
    }

    /**
     * Calling without an environment uses PROD, so switching from another environment back to PROD
     * reloads the modules.
     */
    private fun launchSDK(activity: Activity, entryPoint: SdkActivity.EntryPoint, env: EvberiaSdkEnvironment) {
        // Reload Koin modules with overrides based on env
        reloadModules(env)

        val intent = Intent(activity, SdkActivity::class.java).apply {
            putExtra(INTENT_ENVIRONMENT, env.value)
            putExtra(INTENT_ENTRY_POINT, entryPoint)
        }

        if (!sharedPrefs.shownWelcome) {
            // Show WelcomeActivity first and have the SdkActivity later
            val futureIntent = intent.apply { addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT) }

            val welcomeActivityIntent = Intent(activity, WelcomeActivity::class.java).apply {
                putExtra("KEY_FUTURE_INTENT", futureIntent)
            }
            return activity.startActivityForResult(welcomeActivityIntent, EVBERIA_REQUEST_CODE)
        }
        activity.startActivityForResult(intent, EVBERIA_REQUEST_CODE)
    }

    internal fun launchD6Login(activity: Activity,
                               env: EvberiaSdkEnvironment = DEFAULT_ENV) {
        // Reload Koin modules with overrides based on env
        reloadModules(env)
        // Uses its own request code (300), so callers can tell a login result apart from
        // `EVBERIA_REQUEST_CODE`. The extra is null when no token is set in memory or in
        // preferences.
        val intent = Intent(activity, D6LoginActivity::class.java).apply {
            // Pass the D6 token if one was set
            putExtra(INTENT_D6_TOKEN, d6Token ?: sharedPrefs.d6Token)
        }
        activity.startActivityForResult(intent, EVBERIA_LOGIN_ACTIVITY_REQUEST)
    }

    /**
     * The wallet entry point opens the `TopUp` screen. Each overload without an `env` argument
     * uses `DEFAULT_ENV`.
     */
    @JvmStatic
    fun viewWallet(activity: Activity, env: EvberiaSdkEnvironment) = launchSDK(activity, SdkActivity.EntryPoint.TopUp, env)

    @JvmStatic
    fun viewWallet(activity: Activity) = launchSDK(activity, SdkActivity.EntryPoint.TopUp, DEFAULT_ENV)

    @JvmStatic
    fun viewStatement(activity: Activity, env: EvberiaSdkEnvironment) = launchSDK(activity, SdkActivity.EntryPoint.Statement, env)

    @JvmStatic
    fun makeTransfer(activity: Activity, env: EvberiaSdkEnvironment) = launchSDK(activity, SdkActivity.EntryPoint.Transfer, env)

    @JvmStatic
    fun makeTransfer(activity: Activity) = launchSDK(activity, SdkActivity.EntryPoint.Transfer, DEFAULT_ENV)

    @JvmStatic
    fun viewStatement(activity: Activity) = launchSDK(activity, SdkActivity.EntryPoint.Statement, DEFAULT_ENV)

    @JvmStatic
    fun manageTokens(activity: Activity, env: EvberiaSdkEnvironment) = launchSDK(activity, SdkActivity.EntryPoint.ManageTokens, env)

    @JvmStatic
    fun manageTokens(activity: Activity) = launchSDK(activity, SdkActivity.EntryPoint.ManageTokens, DEFAULT_ENV)

    @JvmStatic
    fun scan(activity: Activity, env: EvberiaSdkEnvironment) = launchSDK(activity, SdkActivity.EntryPoint.ScanQrCode, env)

    @JvmStatic
    fun scan(activity: Activity) = launchSDK(activity, SdkActivity.EntryPoint.ScanQrCode, DEFAULT_ENV)

    @JvmStatic
    fun pay(activity: Activity, paymentID: String, env: EvberiaSdkEnvironment) = launchSDK(activity, SdkActivity.EntryPoint.Payment(paymentID), env)

    @JvmStatic
    fun pay(activity: Activity, paymentID: String) = launchSDK(activity, SdkActivity.EntryPoint.Payment(paymentID), DEFAULT_ENV)

    @JvmStatic
    fun logout() {
        // Preferences are cleared synchronously, while the Room tables are cleared in the
        // background, so the database may still hold data after `logout` returns. `clientInfo` is
        // kept, so `init` stays done.
        sharedPrefs.clear()
        applicationScope.launch {
            db.clearAllTables()
        }
        d6Token = null
    }

    @JvmStatic
    fun useD6Token(d6Token: String) {
        this.d6Token = d6Token
        // The token is persisted so it is still available when the in-memory value is null.
        sharedPrefs.d6Token = d6Token
    }

    @JvmStatic
    fun clearD6Token() {
        d6Token = null
        sharedPrefs.d6Token = null
    }

    @JvmStatic
    fun showWelcomeScreen(activity: Activity) {
        // Started without a result or a follow-up intent, so `WelcomeActivity` has nothing to
        // forward.
        val intent = Intent(activity, WelcomeActivity::class.java)
        activity.startActivity(intent)
    }
}
