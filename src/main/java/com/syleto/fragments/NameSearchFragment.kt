/*
 * Lets the user find a name from the list returned by allNames(), narrow it by typing, and open
 * CategoryListFragment for the chosen entry. A separate input, etEnterName, sends a typed name to
 * requestName() and confirms with a dialog. onViewCreated starts the fetch into nameList and wires
 * the listeners. Each edit of etNAme rebuilds tempnameList from nameList, and addNameList()
 * redraws the rows from it. Choosing an entry, by tapping a row or through btnNext, stores it in
 * ApplicationGlobal.searchData before the fragment switch, so CategoryListFragment can read it
 * from there.
 */
package com.syleto.fragments

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.syleto.R
import com.syleto.activities.MainActivity
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.Common
import com.syleto.webservices.RestClient
import com.syleto.webservices.SearchData
import com.syleto.webservices.SearchResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds two lists: nameList is the full result of allNames(), and tempnameList is the filtered
 * subset that is drawn as rows and checked by btnNext.
 */
class NameSearchFragment : Fragment() {
    lateinit var tempnameList: ArrayList<SearchData>
    lateinit var nameList: ArrayList<SearchData>

    /**
     * Both lists start empty, so filtering, drawing rows and btnNext all work on empty data until
     * allNames() answers.
     */
    init {
        tempnameList = ArrayList<SearchData>()
        nameList = ArrayList<SearchData>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_name_search, container, false)
    }

    /**
     * Hides the soft keyboard after a row is tapped and the next fragment is loaded.
     */
    private fun closeKeyboard() {
        val inputMethodManager = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Check if no view has focus:
        var view = requireActivity().getCurrentFocus()
        // With nothing focused, a fresh View stands in so there is still a view to read a window
        // token from.
        if (view == null) view = View(activity)

        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loads nameList right away; text typed before the reply arrives filters against an empty
        // list and shows no rows.
        search()



        // Moves on only when some filtered row has is_selected set; the first such row wins.
        requireView().findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener {
            if (tempnameList.size != 0){
                val data: SearchData? = tempnameList.firstOrNull({value -> value.is_selected })
                if (data != null){
                    ApplicationGlobal.searchData = data
                    (requireActivity() as MainActivity).loadFragment(CategoryListFragment())
                    // Leaves the listener here so the toast below is shown only when the list is
                    // empty or nothing is selected.
                    return@setOnClickListener

                }
            }
            CommonMethods.showToast(requireActivity(), "Please select name first!")
        }

        requireView().findViewById<EditText>(R.id.etNAme).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Clearing the field shows rlName again and empties the matches, so addNameList()
                // below removes every row.
                if (s.length == 0) {
                    requireView().findViewById<RelativeLayout>(R.id.rlName).visibility =
                        View.VISIBLE
                    tempnameList.clear()
                }else if (s.length > 1) {
                    tempnameList.clear()
                    for (data in nameList) {
                        // The match is a case-sensitive substring test, so "an" finds "Daniel" but
                        // not "Anna".
                        if (data.name.contains(s.toString())) {
                            tempnameList.add(data)
                        }
                    }
                    // rlName stays visible with 0, 1 or 2 matches and is hidden from 3 matches up,
                    // leaving more room for the rows.
                    if (tempnameList.isEmpty() ||  tempnameList.size < 3) {
                        requireView().findViewById<RelativeLayout>(R.id.rlName).visibility =
                            View.VISIBLE
                    } else{
                        requireView().findViewById<RelativeLayout>(R.id.rlName).visibility =
                            View.GONE
                    }
                }

                // Runs for every length, so the rows always mirror tempnameList after each edit.
                addNameList()
            }
        })

        requireView().findViewById<ImageView>(R.id.ivGo).setOnClickListener {
            // Blank or whitespace-only input sends nothing; the sent name is trimmed.
            if (requireView().findViewById<EditText>(R.id.etEnterName).text.toString().trim() != "") {
                sendRequest(requireView().findViewById<EditText>(R.id.etEnterName).text.toString().trim())
            }
        }

        // Tapping the container brings rlName back and removes the rows, but leaves tempnameList
        // as it is.
        requireView().findViewById<RelativeLayout>(R.id.rlContainer).setOnClickListener {
                requireView().findViewById<RelativeLayout>(R.id.rlName).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llNameList).removeAllViews()
        }


    }

    /**
     * Posts a one-entry map with key "name". A body with statusCode 200 opens the confirmation
     * dialog, and any other status shows the body's message as a toast. A non-2xx reply goes to
     * showErrorMessage. The progress dialog is dismissed first on every path, including a network
     * failure.
     */
    private fun sendRequest(name : String){
        CommonMethods.showProgressDialog(requireActivity())
        val map : HashMap<String, String> = HashMap()
        map["name"] = name
        RestClient.get().requestName(map).enqueue(object :
            Callback<Common> {
            override fun onResponse(call: Call<Common>, response: Response<Common>) {
                CommonMethods.dismissProgressDialog()
                try {
                    if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.statusCode == 200) {
                                requestSentDialog()
                            } else {
                                CommonMethods.showToast(
                                    requireActivity(),
                                    response.body()!!.message
                                )
                            }
                    } else {
                        CommonMethods.showErrorMessage(requireActivity(), response.errorBody()!!)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<Common>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
            }

        })
    }

    /**
     * The dialog can't be cancelled, so its button is the only way out; that button clears
     * etEnterName before dismissing.
     */
    fun requestSentDialog() {
        val dialog = Dialog(requireContext())
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.request_sent_dialog_layout)

        dialog.setCancelable(false)
        dialog.findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener { v ->
            requireView().findViewById<EditText>(R.id.etEnterName).setText("")
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showPopup() {
        val popupWindow = ListPopupWindow(requireActivity())
        val modelList = ArrayList<String>()
        val con = nameList.groupBy { it.name }
        for (item in con){
            modelList.add(item.key)

        }
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, modelList)
        popupWindow.setAdapter(adapter)
        popupWindow.setOnItemClickListener { parent, view, position, id ->
            ApplicationGlobal.searchData = nameList[position]
            (requireActivity() as MainActivity).loadFragment(CategoryListFragment())
        }
        popupWindow.dismiss()
        popupWindow.setAnchorView(requireView().findViewById<EditText>(R.id.etNAme)) // anchor is your widget
        popupWindow.show()
    }

    /**
     * On a 200 status with data, the data replaces nameList. Empty data keeps the previous
     * nameList and shows a toast instead. Exceptions thrown while handling the reply are only
     * printed, and a network failure just dismisses the progress dialog.
     */
    private fun search(){
        CommonMethods.showProgressDialog(requireActivity())
        RestClient.get().allNames().enqueue(object :
            Callback<SearchResponse> {
            override fun onResponse(
                call: Call<SearchResponse>,
                response: Response<SearchResponse>
            ) {
                CommonMethods.dismissProgressDialog()
                try {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statusCode == 200) {
                            if (response.body()!!.data.isNotEmpty()){
                                nameList.clear()
                                nameList.addAll(response.body()!!.data)
                            }else{
                                CommonMethods.showToast(requireActivity(), "Didn't find this name, please try another keyword")
                            }

                        } else {
                            CommonMethods.showToast(
                                requireActivity(),
                                response.body()!!.message
                            )
                        }
                    } else {
                        CommonMethods.showErrorMessage(requireActivity(), response.errorBody()!!)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
            }
        })
    }
    /**
     * Removes every row and inflates one name_item_view per entry of tempnameList. Inflating
     * against llNameList without attaching it gives each row the container's layout params before
     * addView adds it.
     */
    private fun addNameList() {
        requireView().findViewById<LinearLayout>(R.id.llNameList).removeAllViews()
        for (data in tempnameList) {
            val wl = LayoutInflater.from(requireActivity())
                .inflate(
                    R.layout.name_item_view,
                    requireView().findViewById<LinearLayout>(
                        R.id.llNameList
                    ), false
                )
            wl.findViewById<TextView>(R.id.tvName).text = data.name
            // Each row captures its own entry, so a tap stores exactly that entry in searchData.
            wl.findViewById<TextView>(R.id.tvName).setOnClickListener {
                ApplicationGlobal.searchData = data
                (requireActivity() as MainActivity).loadFragment(CategoryListFragment())
                closeKeyboard()
            }
            requireView().findViewById<LinearLayout>(
                R.id.llNameList
            ).addView(wl)
        }
    }

}
