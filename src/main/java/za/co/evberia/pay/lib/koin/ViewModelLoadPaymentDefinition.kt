/*
 * Builds ViewModelLoadPayment from the wallet repository, the payment repository and the
 * navigation director, each resolved by its interface type. Whichever implementation a loaded
 * module binds to IWalletRepository, IPaymentRepository or INavDirector is the one injected.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.pay.ViewModelLoadPayment

internal val ViewModelLoadPaymentDefinition = { scope: Scope, _: DefinitionParameters ->
    ViewModelLoadPayment(
        walletRepo = scope.get<IWalletRepository>(),
        payRepo = scope.get<IPaymentRepository>(),
        navDirector = scope.get<INavDirector>()
    )
}
