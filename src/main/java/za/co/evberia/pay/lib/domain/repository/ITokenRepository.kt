package za.co.evberia.pay.lib.domain.repository

import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.domain.utils.Resource

/**
 * Token repository.
 */
interface ITokenRepository {

    /**
     * Request tokens.
     */
    suspend fun requestTokens(): Resource<List<Token>>

    /**
     * Request token number and amount.
     */
    suspend fun requestCheckToken(tokenNumber: String): Resource<Pair<String, Long>>

    /**
     * Create token.
     */
    suspend fun requestCreateToken(name: String, dailyLimitCents: Long, notes: String, tokenNumber: Long, tokenImageID: String? = null): Resource<Token>

    /**
     * Block token.
     */
    suspend fun requestBlockToken(tokenId: String): Resource<Token>

    /**
     * Unblock token.
     */
    suspend fun requestUnblockToken(tokenId: String): Resource<Token>

    /**
     * Update token.
     */
    suspend fun requestUpdateToken(tokenID: String, tokenNumber: Long, name: String, dailyLimitCents: Long, notes: String, enabled: Boolean, tokenImageID: String?): Resource<Token>

    /**
     * Upload token image.
     */
    suspend fun requestUploadTokenImage(imagePath: String): Resource<String>
}
