/*
 * Shows each route's name as a one-line text row in a RecyclerView and tells the listener which
 * route was tapped. setList swaps in the caller's list and redraws every row, so the list passed
 * in becomes the adapter's data.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.adapter

import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes

class RoutesOptionAdapter(private val listener: RouteSelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface RouteSelectListener {
        fun onRouteSelected(route: Routes)
    }

    private var routes = ArrayList<Routes>()

    fun setList(routes: ArrayList<Routes>) {
        this.routes = routes
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun getItemCount() = routes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = routes[position].name
        // The click looks up routes at the bound position when tapped, so it reports whatever
        // route holds that position in the current list.
        holder.itemView.setOnClickListener { listener.onRouteSelected(routes[position]) }
    }
}
