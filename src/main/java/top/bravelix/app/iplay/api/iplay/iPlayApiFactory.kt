package top.bravelix.app.iplay.api.iplay

import top.bravelix.app.iplay.common.api.IDataSourceApi
import top.bravelix.app.iplay.model.SiteModel

/**
 * iPlay API factory
 * Creates iPlay API instances with proper configuration
 */
object iPlayApiFactory {

    /**
     * Create an iPlay API instance
     * @param baseUrl The base URL of the iPlay server
     * @param siteModel Optional SiteModel containing authentication information
     * @return IDataSourceApi instance configured for iPlay
     */
    fun create(
        baseUrl: String,
        siteModel: SiteModel? = null
    ): IDataSourceApi {
        // All construction goes through iPlayApiAdapter, so both factory entry points produce the
        // same configuration.
        return iPlayApiAdapter.create(baseUrl, siteModel)
    }

    /**
     * Create an iPlay API instance from a SiteModel
     * @param siteModel The SiteModel containing endpoint and authentication information
     * @return IDataSourceApi instance configured for iPlay
     */
    fun createFromSiteModel(siteModel: SiteModel): IDataSourceApi {
        // A missing endpoint or a null baseUrl fails fast with IllegalArgumentException, not an
        // iPlayApiException, so callers catching only API errors will not catch it.
        val baseUrl = siteModel.endpoint?.baseUrl
            ?: throw IllegalArgumentException("Site model must have a valid endpoint")
        return create(baseUrl, siteModel)
    }
}
