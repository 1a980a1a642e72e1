/*
 * Backs the token management screen. Token lists fetched from tokenRepo are posted into a private
 * LiveData, and views observe a name-sorted copy through sortedTokens. Menu, link and top-up
 * actions become navEvent values built by navDirector. Block and unblock call the repository and
 * then fetch the whole list again.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.domain.repository.ITokenRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenEditor
import za.co.evberia.pay.lib.presentation.utils.SortUtils
import za.co.evberia.pay.lib.utils.SingleLiveEvent

internal class ViewModelManageTokens constructor(
    private val tokenRepo: ITokenRepository,
    private val navDirector: INavDirector
) : BaseViewModel() {

    /**
     * Only this class writes the raw list; observers read sortedTokens instead.
     */
    private val tokens = MutableLiveData<List<Token>>()
    /**
     * Recomputed by SortUtils.sortTokensByName each time tokens gets a new list, so every load
     * path ends up sorted without its own sort call.
     */
    val sortedTokens: LiveData<List<Token>> = Transformations
        .map(tokens) { SortUtils.sortTokensByName(it) }

    /**
     * One-shot event carrying the token whose ToggleEnabled item was picked; this method does not
     * block or unblock it, leaving that to whoever observes the event.
     */
    val toggleTokenEnabled = SingleLiveEvent<Token>()

    /**
     * Hands requiredNetworkCall a reference to itself along with the fetch block; postValue is
     * used because it may be called from any thread.
     */
    fun initialLoadAction() = requiredNetworkCall(::initialLoadAction) {
        tokens.postValue(tokenRepo.requestTokens().unwrap())
    }

    fun onManageTokensMenuClick(token: Token, item: AdapterTokenList.TokenMenuItem) {
        when (item) {
            AdapterTokenList.TokenMenuItem.EditProfile    -> {
                navEvent.value = navDirector.manageTokensToTokenEditor(FragmentTokenEditor.EditorSection.Profile, token)
            }
            AdapterTokenList.TokenMenuItem.EditDailyLimit -> {
                navEvent.value = navDirector.manageTokensToTokenEditor(FragmentTokenEditor.EditorSection.DailyLimit, token)
            }
            AdapterTokenList.TokenMenuItem.ViewPaymentHistory -> {
                navEvent.value = navDirector.manageTokensToTokenHistory(token)
            }
            AdapterTokenList.TokenMenuItem.ToggleEnabled -> {
                this.toggleTokenEnabled.value = token
            }
            else -> {}
        }
    }


    fun refreshAction() {
        // Skips the refresh only when loading reads true; a null value still lets it run.
        if (this.loading.value == true) return
        networkCall(::refreshAction) {
            tokens.postValue(tokenRepo.requestTokens().unwrap())
        }
    }

    fun linkTokenAction() {
        navEvent.value = navDirector.manageTokensToAddToken()
    }

    /**
     * The block result is unwrapped before the refetch, so the list is reloaded only after that
     * call returns and then reflects the changed token.
     */
    fun blockTokenAction(token: Token): Unit = networkCall({ blockTokenAction(token) }) {
        tokenRepo.requestBlockToken(token.tokenID).unwrap()
        tokens.postValue(tokenRepo.requestTokens().unwrap())
    }

    fun unblockTokenAction(token: Token): Unit = networkCall({ unblockTokenAction(token) }) {
        tokenRepo.requestUnblockToken(token.tokenID).unwrap()
        tokens.postValue(tokenRepo.requestTokens().unwrap())
    }

    fun topUpAction() {
        navEvent.value = navDirector.globalTopUp()
    }
}
