package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.topup.ViewModelTopUp
import za.co.evberia.pay.lib.presentation.scene.topup.ViewStateTopUp
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

/**
 * The wallet repository is passed as walletRepo. All five dependencies resolve by type
 * from the same scope, so each needs a declaration in a loaded module.
 */
internal val ViewModelTopUpDefinition = { scope: Scope, _: DefinitionParameters ->
    ViewModelTopUp(
        viewState = scope.get<ViewStateTopUp>(),
        paymentRepo = scope.get<IPaymentRepository>(),
        walletRepo = scope.get<IWalletRepository>(),
        navDirector = scope.get<INavDirector>(),
        sharedPreferenceManager = scope.get<SharedPreferenceManager>()
    )
}
