/*
 * Shows the chosen greeting folder's name and icon, loads the selectable voice messages and
 * forwards the composed message text to AudioReviewFragment. init fills the header, attaches
 * MessageAdapter, which is given this fragment and the shared messageList, and then starts the
 * fetch. The fetch callback replaces the list contents in place and notifies the adapter.
 * appendText rewrites the tvMessage preview, and the Next button passes the preview's plain text
 * to the next screen only if some item has is_selected set.
 */
package com.syleto.fragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syleto.R
import com.syleto.activities.MainActivity
import com.syleto.adapters.MessageAdapter
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.utils.Constants
import com.syleto.utils.GlideApp
import com.syleto.webservices.RestClient
import com.syleto.webservices.VoiceTextData
import com.syleto.webservices.VoiceTextResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageChoiceFragment : Fragment() {

    /**
     * Same list instance the adapter reads, so it is only cleared and refilled, never replaced.
     */
    var messageList: ArrayList<VoiceTextData> = ArrayList<VoiceTextData>()
    var messageAdapter: MessageAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            ApplicationGlobal.player.pause()
            (
                requireActivity() as MainActivity
            ).onBackPressed()
        }
    }

    /**
     * Public so that other code can update the preview. Each call rebuilds tvMessage from scratch,
     * so the text never accumulates. For example, with a searched name of "Anna" and text "hello",
     * the result is "Anna hello" with only "Anna" coloured. Requires ApplicationGlobal.searchData
     * to be set.
     */
    fun appendText(text: String) {
        // Create a SpannableString from the searched name
        val fullText = ApplicationGlobal.searchData!!.name
        val spannable: Spannable = SpannableString(fullText)

        // Color the whole name
        val color = ContextCompat.getColor(requireActivity(), R.color.orange)
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its end, so the
        // text appended below stays uncoloured.
        spannable.setSpan(
            ForegroundColorSpan(color),
            0,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Set the spannable text to the TextView
        requireView().findViewById<TextView>(R.id.tvMessage).text = spannable

        // Append the additional text without color
        requireView().findViewById<TextView>(R.id.tvMessage).append(" $text")
    }

    private fun init() {
        requireView().findViewById<TextView>(R.id.tvGreetingFolder).text = ApplicationGlobal.greetingFolderData!!.name
        // The icon URL is Constants.greetingImage with the folder's icon value concatenated
        // directly after it.
        GlideApp.with(requireActivity())
            .load(Constants.greetingImage + ApplicationGlobal.greetingFolderData!!.icon)
            .into(requireView().findViewById<ImageView>(R.id.ivIcon))

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireActivity())
        messageAdapter = MessageAdapter(this, messageList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = messageAdapter

        // Here the adapter is attached before the fetch starts, so the callback always finds
        // messageAdapter set.
        loadMessages()
        requireView().findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener {
            ApplicationGlobal.player.pause()
            // The text is taken with toString, so the name's colour span is dropped and only the
            // plain string reaches AudioReviewFragment.
            if (messageList.any { it.is_selected }) {
                (
                    requireActivity() as MainActivity
                ).loadFragment(AudioReviewFragment(requireView().findViewById<TextView>(R.id.tvMessage).text.toString()))
            } else {
                CommonMethods.showToast(requireActivity(), "Please select message!")
            }
        }
    }

    private fun loadMessages() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        // Unlike the greeting request, this call takes no folder id.
        val call = RestClient.get().voicemailFiles()
        call.enqueue(object : Callback<VoiceTextResponse> {
            override fun onResponse(call: Call<VoiceTextResponse?>, response: Response<VoiceTextResponse?>) {
                // view? is null after the view is destroyed, so stopping the spinner is skipped
                // rather than crashing.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // A non-200 statusCode inside a successful response is reported through
                        // the body's message field.
                        if (response.body()!!.statusCode == 200) {
                            messageList.clear()
                            messageList.addAll(response.body()!!.data)
                            messageAdapter!!.notifyDataSetChanged()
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
                    // Exceptions in this block are only printed, and the existing list stays
                    // unchanged.
                    e.printStackTrace()
                }
            }

            // On transport failure the spinner stops, and the list and screen stay as they were.
            override fun onFailure(call: Call<VoiceTextResponse?>, t: Throwable) {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
            }
        })
    }
}
