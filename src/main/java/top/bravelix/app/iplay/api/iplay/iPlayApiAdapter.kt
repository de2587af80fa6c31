package top.bravelix.app.iplay.api.iplay

import top.bravelix.app.iplay.common.api.DataSourceApiAdapter
import top.bravelix.app.iplay.common.api.IDataSourceApi
import top.bravelix.app.iplay.model.SiteModel

object iPlayApiAdapter {
    /**
     * The callback API over the suspend repository for the server at baseUrl.
     */
    fun create(baseUrl: String, siteModel: SiteModel? = null): IDataSourceApi =
        DataSourceApiAdapter.create(iPlayApiRepository(iPlayRetrofitConfig.createiPlayApiService(baseUrl), siteModel))
}
