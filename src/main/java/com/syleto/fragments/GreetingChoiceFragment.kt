/*
 * Lists the greetings of the folder stored in ApplicationGlobal.greetingFolderData, lets the user
 * choose one and passes it on to MessageChoiceFragment. onViewCreated starts an asynchronous
 * fetch, then builds the RecyclerView and its adapter over the shared messageList. The fetch
 * callback refills that same list in place and notifies the adapter. The Next button stores the
 * first item whose is_selected flag is set in ApplicationGlobal.greeting before it navigates.
 */
package com.syleto.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syleto.R
import com.syleto.activities.MainActivity
import com.syleto.adapters.GreetingAdapter
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.MessageData
import com.syleto.webservices.MessageResponse
import com.syleto.webservices.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GreetingChoiceFragment : Fragment() {

    /**
     * Backing list shared by reference with GreetingAdapter, so it is cleared and refilled in
     * place rather than reassigned.
     */
    var messageList: ArrayList<MessageData> = ArrayList<MessageData>()
    var greetingAdapter: GreetingAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_greeting_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadGreetings()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireActivity())
        greetingAdapter = GreetingAdapter(requireActivity(), messageList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = greetingAdapter

        requireView().findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener {
            // Both buttons pause the shared player before they leave this screen.
            ApplicationGlobal.player.pause()
            if (messageList.any { it.is_selected }) {
                // find returns the first selected item, and the any check above guarantees it is
                // non-null. If two items were flagged, the earlier one in the list wins.
                ApplicationGlobal.greeting = messageList.find { it.is_selected }
                (requireActivity() as MainActivity).loadFragment(MessageChoiceFragment())
            } else {
                CommonMethods.showToast(requireActivity(), "Please select greeting!")
            }
        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            ApplicationGlobal.player.pause()
            (
                requireActivity() as MainActivity
            ).onBackPressed()
        }
    }

    private fun loadGreetings() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        // Requires ApplicationGlobal.greetingFolderData to be set before this fragment is shown;
        // its id selects which folder's greetings are requested.
        val call = RestClient.get().greetingFiles(ApplicationGlobal.greetingFolderData!!.id)
        call.enqueue(object : Callback<MessageResponse> {
            override fun onResponse(call: Call<MessageResponse?>, response: Response<MessageResponse?>) {
                // view? is null once the fragment's view is destroyed, so the spinner update is
                // skipped instead of throwing.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // A successful HTTP response can still carry a non-200 statusCode in its
                        // body, and in that case the server's message is shown as a toast.
                        if (response.body()!!.statusCode == 200) {
                            messageList.clear()
                            messageList.addAll(response.body()!!.data)
                            greetingAdapter!!.notifyDataSetChanged()
                        } else {
                            CommonMethods.showToast(
                                requireActivity(),
                                response.body()!!.message
                            )
                        }
                    } else {
                        CommonMethods.showErrorMessage(
                            requireActivity(),
                            response.errorBody()!!
                        )
                    }
                } catch (e: Exception) {
                    // Any exception in handling, such as a null errorBody or a detached activity,
                    // is only printed, and the list keeps its previous contents.
                    e.printStackTrace()
                }
            }

            // On network failure only the spinner is stopped, and no message is shown.
            override fun onFailure(call: Call<MessageResponse?>, t: Throwable) {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
            }
        })
    }
}
