/*
 * Declares the form-encoded POST for fixed routes and keeps one Retrofit service for it.
 * setupRestClient must run before getApiServices; otherwise the lateinit field throws. Calling
 * setupRestClient again replaces the service with one for the new endpoint.
 */
package product.clicklabs.jugnoo.driver.retrofit

import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RoutesData
import retrofit.*
import retrofit.http.*

interface ApiServices {
    // FieldMap sends each map entry as a form field, and the Callback form returns at once and
    // delivers the reply later.
    @FormUrlEncoded
    @POST("/get_fixed_routes")
    fun getRoutes(@FieldMap params: Map<String, String>, callback: Callback<RoutesData>)
}

object RestClient {
    private lateinit var apiServices: ApiServices

    // FULL keeps the body a TypedByteArray.
    fun setupRestClient(url: String) {
        apiServices = RestAdapter.Builder().setEndpoint(url).setLogLevel(RestAdapter.LogLevel.FULL).build().create(ApiServices::class.java)
    }

    fun getApiServices() = apiServices
}
