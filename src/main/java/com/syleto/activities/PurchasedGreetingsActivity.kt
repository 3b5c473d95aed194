/*
 * Lists past purchases, loading them when the screen opens and again on each pull-to-refresh. The
 * RecyclerView adapter is built over pastData itself. So each reply refills that list in place and
 * then notifies the adapter. The refresh spinner is turned on before each request and off in both
 * callbacks.
 */
package com.syleto.activities

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syleto.R
import com.syleto.adapters.PurchaseGreetingAdapter
import com.syleto.utils.CommonMethods
import com.syleto.webservices.PastData
import com.syleto.webservices.PastDataResponse
import com.syleto.webservices.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PurchasedGreetingsActivity : AppCompatActivity() {
    var purchaseGreetingAdapter: PurchaseGreetingAdapter? = null
    /**
     * The adapter holds this very list, so it must be changed in place; assigning a new list would
     * leave the adapter showing the old one.
     */
    var pastData: ArrayList<PastData> = ArrayList()
    var position: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchased_greetings)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        purchaseGreetingAdapter = PurchaseGreetingAdapter(this, pastData)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = purchaseGreetingAdapter
        loadPastData()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { loadPastData() }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
    }

    private fun loadPastData() {
        // Set by hand because the first load isn't started by a pull gesture and would otherwise
        // show no spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        RestClient.get().pastData().enqueue(object : Callback<PastDataResponse?> {
            override fun onResponse(
                call: Call<PastDataResponse?>,
                response: Response<PastDataResponse?>
            ) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body()!!.statusCode==200) {
                            // Clearing first makes a refresh replace the rows rather than add to
                            // them: 5 shown and 3 returned leaves 3.
                            pastData.clear()
                            pastData.addAll(response.body()!!.data)
                            purchaseGreetingAdapter!!.notifyDataSetChanged()
                        } else {
                            CommonMethods.showToast(
                                this@PurchasedGreetingsActivity,
                                response.body()!!.message
                            )
                        }
                    } else {
                        CommonMethods.showErrorMessage(
                            this@PurchasedGreetingsActivity,
                            response.errorBody()!!
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<PastDataResponse?>, t: Throwable) {
                // A failed request only stops the spinner, and the rows already loaded stay on
                // screen.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            }
        })
    }
}
