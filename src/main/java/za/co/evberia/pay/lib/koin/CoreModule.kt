/*
 * Registers every dependency the SDK resolves through Koin: clients, storage, repositories, view
 * states, view models and fragments. Each entry pairs a Definition lambda with a registration
 * call; the lambda only forwards the resolving Scope and the caller's ParametersHolder to a
 * builder function, so nothing is created while this module is being built. Singles are built
 * lazily on their first lookup and then reused. Factories and view model entries build a new
 * object on each lookup. Because every entry resolves on demand, the order of registrations here
 * does not decide which object can depend on which.
 */
package za.co.evberia.pay.lib.koin

import android.content.ContentResolver
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import com.squareup.picasso.Picasso
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.definition.Definition
import org.koin.core.module.Module
import za.co.evberia.pay.lib.data.client.IdentityClient
import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.room.ContactDao
import za.co.evberia.pay.lib.data.room.EvberiaRoomDatabase
import za.co.evberia.pay.lib.domain.repository.IIdentityRepository
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.domain.repository.ITokenRepository
import za.co.evberia.pay.lib.domain.repository.ITransferRepository
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.scene.pay.FragmentLoadPayment
import za.co.evberia.pay.lib.presentation.scene.pay.FragmentPay
import za.co.evberia.pay.lib.presentation.scene.pay.ViewModelLoadPayment
import za.co.evberia.pay.lib.presentation.scene.pay.ViewModelPay
import za.co.evberia.pay.lib.presentation.scene.scan.FragmentCreatePayment
import za.co.evberia.pay.lib.presentation.scene.scan.FragmentScan
import za.co.evberia.pay.lib.presentation.scene.scan.ViewModelCreatePayment
import za.co.evberia.pay.lib.presentation.scene.scan.ViewModelScan
import za.co.evberia.pay.lib.presentation.scene.statement.FragmentStatement
import za.co.evberia.pay.lib.presentation.scene.statement.ViewModelStatement
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelManageTokens
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenEditor
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenHistory
import za.co.evberia.pay.lib.presentation.scene.token.ViewStateTokenEditor
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentManageTokens
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenConfirmation
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenDailyLimit
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenEditor
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenHistory
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenNumber
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenProfile
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentAddCard
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentOzow
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentTopUp
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentTopUpFast
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentTopUpFree
import za.co.evberia.pay.lib.presentation.scene.topup.ViewModelTopUp
import za.co.evberia.pay.lib.presentation.scene.topup.ViewStateTopUp
import za.co.evberia.pay.lib.presentation.scene.transfer.FragmentSearchWallet
import za.co.evberia.pay.lib.presentation.scene.transfer.FragmentTransfer
import za.co.evberia.pay.lib.presentation.scene.transfer.ViewModelSearchWallet
import za.co.evberia.pay.lib.presentation.scene.transfer.ViewModelTransfer
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

// Registers the SDK's singletons, factories, view models and fragments in the root scope.
internal object CoreModule : Function1<Module, Unit> {
    /**
     * Receives the Module being built and adds all forty-six definitions to it in one pass. Being
     * a Function1<Module, Unit>, the object has the same shape as a Module.() -> Unit lambda and
     * can be handed to code that expects one.
     */
    override operator fun invoke(
        module: Module,
    ) {
        // Inside a Definition, this is the Scope doing the lookup and it is the ParametersHolder
        // passed to get or inject; every builder below receives both, so it can resolve its own
        // dependencies from the same scope.
        val definition_0: Definition<FragmentFactory> = {
            FragmentFactoryDefinition(this, it)
        }
        // With createdAtStart set to false, the FragmentFactory is not built when Koin starts; the
        // first lookup builds it, and any exception from its builder shows up at that lookup
        // instead of at startup.
        module.single(
            createdAtStart = false,
            definition = definition_0)

        val definition_1: Definition<SharedPreferenceManager> = {
            SharedPreferenceManagerDefinition(this, it)
        }
        // One SharedPreferenceManager is shared by every consumer, so a value one caller stores
        // through it is seen by the others through the same object.
        module.single(
            createdAtStart = false,
            definition = definition_1)

        val definition_2: Definition<PaySDKClient> = {
            PaySDKClientFactory(this, it)
        }
        // The PaySDKClient and the IdentityClient below are singles, so every repository resolved
        // later talks through one client object of each type.
        module.single(
            createdAtStart = false,
            definition = definition_2)

        val definition_3: Definition<IdentityClient> = {
            IdentityClientDefinition(this, it)
        }
        module.single(
            createdAtStart = false,
            definition = definition_3)

        val definition_4: Definition<ContentResolver> = {
            ContentResolverDefinition(this, it)
        }
        // ContentResolver is a platform type, so any class that asks Koin for one gets this shared
        // instance from ContentResolverDefinition rather than one of its own.
        module.single(
            createdAtStart = false,
            definition = definition_4)

        val definition_5: Definition<EvberiaRoomDatabase> = {
            EvberiaRoomDatabaseDefinition(this, it)
        }
        // As a single, repeated lookups return the same EvberiaRoomDatabase instead of building
        // another one.
        module.single(
            createdAtStart = false,
            definition = definition_5)

        val definition_6: Definition<ContactDao> = {
            ContactDaoDefinition(this, it)
        }
        // Registered as a factory, each ContactDao lookup runs ContactDaoDefinition again, while
        // the EvberiaRoomDatabase it can resolve from the scope stays the single instance
        // registered above.
        module.factory(
            definition = definition_6)

        val definition_7: Definition<ITokenRepository> = {
            TokenRepositoryDefinition(this, it)
        }
        // The five repositories are factories, bound to their interface types, so consumers ask
        // for ITokenRepository and the like. Each injection point gets its own repository object,
        // and no field a repository keeps is shared between consumers. Any shared state has to
        // live in the singles.
        module.factory(
            definition = definition_7)

        val definition_8: Definition<IWalletRepository> = {
            WalletRepositoryDefinition(this, it)
        }
        module.factory(
            definition = definition_8)

        val definition_9: Definition<IPaymentRepository> = {
            PaymentRepositoryDefinition(this, it)
        }
        module.factory(
            definition = definition_9)

        val definition_10: Definition<IIdentityRepository> = {
            IdentityRepositoryDefinition(this, it)
        }
        module.factory(
            definition = definition_10)

        val definition_11: Definition<ITransferRepository> = {
            TransferRepositoryDefinition(this, it)
        }
        module.factory(
            definition = definition_11)

        val definition_12: Definition<Picasso> = {
            PicassoDefinition(this, it)
        }
        // Picasso is a single, so every lookup gets the same image loader instance.
        module.single(
            createdAtStart = false,
            definition = definition_12)

        val definition_13: Definition<ViewStateTokenEditor> = {
            ViewStateTokenEditorDefinition(this, it)
        }
        // View states are factories, so two consumers that each resolve a ViewStateTokenEditor or
        // ViewStateTopUp get separate objects, and a change made through one is not seen through
        // the other.
        module.factory(
            definition = definition_13)

        val definition_14: Definition<ViewStateTopUp> = {
            ViewStateTopUpDefinition(this, it)
        }
        module.factory(
            definition = definition_14)

        val definition_15: Definition<ViewModelTopUp> = {
            ViewModelTopUpDefinition(this, it)
        }
        // The viewModel registration builds a new ViewModelTopUp for each lookup. Koin's Android
        // delegates then keep it in the owner's ViewModelStore, so a second lookup from the same
        // owner returns the stored one until that owner is cleared.
        module.viewModel(definition = definition_15)

        val definition_16: Definition<ViewModelStatement> = {
            ViewModelStatementDefinition(this, it)
        }
        module.viewModel(definition = definition_16)

        val definition_17: Definition<ViewModelLoadPayment> = {
            ViewModelLoadPaymentDefinition(this, it)
        }
        module.viewModel(definition = definition_17)

        val definition_18: Definition<ViewModelPay> = {
            ViewModelPayDefinition(this, it)
        }
        module.viewModel(definition = definition_18)

        val definition_19: Definition<ViewModelScan> = {
            ViewModelScanFactory(this, it)
        }
        // The builders named with Factory in this run of view models are passed the same scope and
        // parameters as those named with Definition; the naming makes no difference to how Koin
        // registers them.
        module.viewModel(definition = definition_19)

        val definition_20: Definition<ViewModelCreatePayment> = {
            ViewModelCreatePaymentFactory(this, it)
        }
        module.viewModel(definition = definition_20)

        val definition_21: Definition<ViewModelTokenHistory> = {
            ViewModelTokenHistoryFactory(this, it)
        }
        module.viewModel(definition = definition_21)

        val definition_22: Definition<ViewModelManageTokens> = {
            ViewModelManageTokensFactory(this, it)
        }
        module.viewModel(definition = definition_22)

        val definition_23: Definition<ViewModelTokenEditor> = {
            ViewModelTokenEditorFactory(this, it)
        }
        module.viewModel(definition = definition_23)

        val definition_24: Definition<ViewModelSearchWallet> = {
            ViewModelSearchWalletFactory(this, it)
        }
        module.viewModel(definition = definition_24)

        val definition_25: Definition<ViewModelTransfer> = {
            ViewModelTransferFactory(this, it)
        }
        module.viewModel(definition = definition_25)

        val definition_26: Definition<FragmentManageTokens> = {
            FragmentManageTokensFactory(this, it)
        }
        // Every fragment is a factory. Android does not allow one Fragment instance to be added to
        // two places, so each lookup must return a new fragment. Registering one as a single would
        // hand the same instance to every navigation.
        module.factory(
            definition = definition_26)

        val definition_27: Definition<FragmentScan> = {
            FragmentScanFactory(this, it)
        }
        module.factory(
            definition = definition_27)

        val definition_28: Definition<FragmentCreatePayment> = {
            FragmentCreatePaymentFactory(this, it)
        }
        module.factory(
            definition = definition_28)

        val definition_29: Definition<FragmentTokenNumber> = {
            FragmentTokenNumberFactory(this, it)
        }
        module.factory(
            definition = definition_29)

        val definition_30: Definition<FragmentTokenConfirmation> = {
            FragmentTokenConfirmationFactory(this, it)
        }
        module.factory(
            definition = definition_30)

        val definition_31: Definition<FragmentTokenDailyLimit> = {
            FragmentTokenDailyLimitFactory(this, it)
        }
        module.factory(
            definition = definition_31)

        val definition_32: Definition<FragmentTokenProfile> = {
            FragmentTokenProfileFactory(this, it)
        }
        module.factory(
            definition = definition_32)

        val definition_33: Definition<FragmentTokenHistory> = {
            FragmentTokenHistoryDefinition(this, it)
        }
        module.factory(
            definition = definition_33)

        val definition_34: Definition<FragmentTokenEditor> = {
            FragmentTokenEditorDefinition(this, it)
        }
        module.factory(
            definition = definition_34)

        val definition_35: Definition<NavHostFragment> = {
            NavHostFragmentDefinition(this, it)
        }
        // NavHostFragment is a library type, so this entry gives Koin a way to build one from
        // NavHostFragmentDefinition with the caller's parameters, just like the SDK's own
        // fragments.
        module.factory(
            definition = definition_35)

        val definition_36: Definition<FragmentLoadPayment> = {
            FragmentLoadPaymentDefinition(this, it)
        }
        module.factory(
            definition = definition_36)

        val definition_37: Definition<FragmentTopUp> = {
            FragmentTopUpDefinition(this, it)
        }
        module.factory(
            definition = definition_37)

        val definition_38: Definition<FragmentTopUpFast> = {
            FragmentTopUpFastDefinition(this, it)
        }
        module.factory(
            definition = definition_38)

        val definition_39: Definition<FragmentTopUpFree> = {
            FragmentTopUpFreeDefinition(this, it)
        }
        module.factory(
            definition = definition_39)

        val definition_40: Definition<FragmentPay> = {
            FragmentPayDefinition(this, it)
        }
        module.factory(
            definition = definition_40)

        val definition_41: Definition<FragmentStatement> = {
            FragmentStatementDefinition(this, it)
        }
        module.factory(
            definition = definition_41)

        val definition_42: Definition<FragmentOzow> = {
            FragmentOzowDefinition(this, it)
        }
        module.factory(
            definition = definition_42)

        val definition_43: Definition<FragmentAddCard> = {
            FragmentAddCardDefinition(this, it)
        }
        module.factory(
            definition = definition_43)

        val definition_44: Definition<FragmentSearchWallet> = {
            FragmentSearchWalletDefinition(this, it)
        }
        module.factory(
            definition = definition_44)

        val definition_45: Definition<FragmentTransfer> = {
            FragmentTransferDefinition(this, it)
        }
        // This is the last registration. Adding a new screen means adding one more Definition
        // lambda and its registration in this method; resolving a type that has no entry here
        // fails at lookup time.
        module.factory(
            definition = definition_45)
    }
}
