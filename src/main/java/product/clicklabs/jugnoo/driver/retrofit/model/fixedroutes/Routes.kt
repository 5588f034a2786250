/*
 * Models the fixed-routes reply: routes hold stops, and stops hold riders. Being Serializable lets
 * them travel in intent extras. The routes list is nullable.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes

import java.io.Serializable

class RoutesData(val routes: List<Routes>?)

class Routes(val name: String, val stops: List<Stops>) : Serializable

class Stops(val name: String, val riders: List<Riders>) : Serializable

class Riders(val engagementId: Long, val name: String) : Serializable

enum class ShuttleRideStatus(val type: Int) {
    ACCEPTED(1), STARTED(2)
}
