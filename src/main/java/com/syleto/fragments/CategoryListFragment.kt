/*
 * Shows a greeting with the user's name in orange, then fills a three-column grid with greeting
 * folders fetched from the server. init hands the adapter the same list that each successful fetch
 * clears and refills, then notifies the adapter. The fetch runs once after the view is built and
 * again on each pull-to-refresh. The back icon forwards to the hosting MainActivity.
 */
package com.syleto.fragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.syleto.R
import com.syleto.activities.MainActivity
import com.syleto.adapters.CategoryAdapter
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.GreetingFolderData
import com.syleto.webservices.GreetingFolderResponse
import com.syleto.webservices.RestClient
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryListFragment : Fragment() {

    /**
     * The adapter holds this same list instance, so it has to be changed in place rather than
     * reassigned for the grid to show new data.
     */
    var greetingfolder = ArrayList<GreetingFolderData>()
    var categoryAdapter : CategoryAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init(){

        view!!.findViewById<TextView>(R.id.tvName).text = "Hello, "
        // The !! throws if ApplicationGlobal.searchData is null when the view is created.
        val firstNameSpan: Spannable = SpannableString(ApplicationGlobal.searchData!!.name)
        val color = ContextCompat.getColor(requireActivity(),
            R.color.orange)
        // The span runs from 0 to the full length, so the whole name is orange, and
        // EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncolored.
        firstNameSpan.setSpan(ForegroundColorSpan(color), 0,
            firstNameSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Appending keeps the span, so the text reads "Hello, " followed by the colored name.
        view!!.findViewById<TextView>(R.id.tvName).append(firstNameSpan)

        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(requireActivity(),3)
        categoryAdapter = CategoryAdapter(requireActivity(),greetingfolder)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = categoryAdapter

        // The first load starts only after the adapter is set, because onResponse dereferences
        // categoryAdapter with !!.
        greetingFolders()

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            greetingFolders()
        }

        view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            (requireActivity() as MainActivity).onBackPressed()
        }
    }

    private fun greetingFolders(){

        // The spinner is switched on by hand so that the first load shows it too, and both
        // callbacks switch it off.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        RestClient.get().greetingFolders().enqueue(object : Callback<GreetingFolderResponse> {

            override fun onResponse(call: Call<GreetingFolderResponse>, response: Response<GreetingFolderResponse>) {
                // The view may already be gone when the response arrives
                if(view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) != null) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }

                try {

                    if (response.isSuccessful && response.body() != null) {

                        // A successful HTTP reply can still carry another statusCode in its body;
                        // in that case the server message is shown and the current items stay.
                        if (response.body()!!.statusCode == 200) {
                            // Clearing before addAll makes a refresh replace the items instead of
                            // adding duplicates.
                            greetingfolder.clear()
                            greetingfolder.addAll(response.body()!!.data)
                            categoryAdapter!!.notifyDataSetChanged()

                        } else {
                            CommonMethods.showToast(requireActivity(),response.body()!!.message)
                        }

                    } else {
                        CommonMethods.showErrorMessage(requireActivity(),response.errorBody()!!)
                    }

                } catch (e: Exception) {
                    // Exceptions here, such as requireActivity throwing once the fragment is
                    // detached, are printed instead of crashing the app.
                    e.printStackTrace()
                }
            }

            // On a network failure only the spinner stops; the list is unchanged and no message is
            // shown.
            override fun onFailure(call: Call<GreetingFolderResponse>, t: Throwable) {
                if(view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) != null) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }

            }
        })
    }


}
