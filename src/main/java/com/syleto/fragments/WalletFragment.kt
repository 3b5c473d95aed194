/*
 * Shows the user's coin balance and lets them buy coin packs through Google Play Billing or redeem
 * a promo code. When the view is created, the fragment shows the cached balance and starts the
 * billing connection. Tapping a pack sets skuid and coin, queries that product and launches the
 * Play purchase sheet. The result arrives in onPurchasesUpdated, which runs handlePurchase; that
 * calls addCredits to post the coins to the server and consumes the purchase. A successful credit
 * or promo redemption calls getProfile, which replaces the global profile, saves it and redraws
 * the balance. The skuid, coin and purchaseToken fields carry one purchase at a time between these
 * async steps.
 */
package com.syleto.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.syleto.R
import com.syleto.activities.MainActivity
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.Common
import com.syleto.webservices.ProfileResponse
import com.syleto.webservices.PromoCode
import com.syleto.webservices.RestClient
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletFragment : Fragment(), View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Stays null until setupBillingClient runs from init.
     */
    private var billingClient: BillingClient? = null
    /**
     * Becomes true only when billing setup finishes with OK; until then a pack tap that gets SKU
     * details opens the error dialog instead of the purchase sheet.
     */
    var isBillingAvailable = false
    /**
     * Product id of the pack tapped most recently; querySkuDetails reads it.
     */
    var skuid = ""
    var billingErrorMsg = ""
    /**
     * Pack size as a string, such as "550"; addCredits sends it to the server once the purchase
     * result arrives.
     */
    var coin = ""
    /**
     * Keyed by product id and added to on every successful query, so results from earlier taps
     * stay in it.
     */
    private val mSkuDetailsMap: HashMap<String, SkuDetails> = HashMap()
    var purchaseToken = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot lets the fragment manager attach the view itself.
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init and addListener both use requireView, which works only once onCreateView has
        // returned the view.
        init()
        addListener()
    }

    private fun init() {
        requireView().findViewById<TextView>(R.id.tvTotal)
            .setText(ApplicationGlobal.profile!!.coin.toString())
        setupBillingClient()
    }

    private fun setupBillingClient() {
        // setListener(this) sends every purchase outcome to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(requireActivity())
            .enablePendingPurchases()
            .setListener(this).build()
        // The connection is asynchronous, so a pack tapped before setup finishes is treated as
        // billing unavailable.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    isBillingAvailable = true
                }
            }
        })
    }

    private fun querySkuDetails() {
        val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
        val skuList = ArrayList<String>()
        skuList.add(skuid)
        // Asks for exactly one product, the current skuid, as a one-time in-app item.
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient!!.querySkuDetailsAsync(
            skuDetailsParamsBuilder.build()
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // Each returned entry is cached by its product id before the current skuid is
                // looked up.
                for (skuDetails in skuDetailsList!!) {
                    mSkuDetailsMap[skuDetails.sku] = skuDetails
                }

                // This runs only inside the OK branch; if the query fails, nothing is shown to the
                // user.
                if (isBillingAvailable) {
                    val skuDetail = mSkuDetailsMap[skuid]
                    var billingFlowParams: BillingFlowParams? = null

                    if (skuDetail != null) {
                        billingFlowParams =
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build()
                    }
                    // Opens the Play purchase sheet; the result comes back later through
                    // onPurchasesUpdated, not here.
                    billingClient!!.launchBillingFlow(requireActivity(), billingFlowParams!!)
                } else {
                    openBillingErrorDialog()
                }
            }
        }
    }

    override fun onClick(v: View) {
        // For example, tapping ll1200Coins sets skuid to "sku_1200" and starts the query, then
        // sets coin to "1200". coin is read only after the purchase completes, so it is set before
        // addCredits needs it.
        when (v.id) {
            R.id.ll550Coins -> {
                skuid = "sku_550"
                querySkuDetails()
                coin = "550"
            }
            R.id.ll1200Coins -> {
                skuid = "sku_1200"
                querySkuDetails()
                coin = "1200"
            }
            R.id.ll2500Coins -> {
                skuid = "sku_2500"
                querySkuDetails()

                coin = "2500"
            }
            R.id.ll100Coins -> {
                skuid = "sku_100"
                querySkuDetails()
                coin = "100"
            }
            R.id.tvPromo -> applyPromo()
            R.id.ivBack -> (requireActivity() as MainActivity).onBackPressed()
        }
    }

    private fun applyPromo() {
        // A plain Dialog with no title bar, using promo_layout for its content.
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.promo_layout)
        val btnApply = dialog.findViewById<AppCompatButton>(R.id.btnApply)
        btnApply.setOnClickListener { v: View? ->
            val etPromo = dialog.findViewById<EditText>(R.id.etPromo)
            // Surrounding whitespace is trimmed before sending, and the dialog closes right away
            // without waiting for the server.
            promo(etPromo.text.toString().trim())
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun promo(promoCode: String) {
        CommonMethods.showProgressDialog(requireActivity())
        val input: HashMap<String, String> = HashMap()
        // The request body is a single field holding the code the user typed.
        input["promo_code"] = promoCode
        RestClient.get().promoCode(input).enqueue(object : Callback<PromoCode?> {
            override fun onResponse(call: Call<PromoCode?>, response: Response<PromoCode?>) {
                CommonMethods.dismissProgressDialog()
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // Only a body statusCode of 200 refreshes the profile; the server message
                        // is shown as a toast whether or not it is 200.
                        if (response.body()!!.statusCode == 200) {
                            getProfile()
                        }
                        CommonMethods.showToast(requireActivity(), response.body()!!.message)
                    } else {
                        CommonMethods.showErrorMessage(requireActivity(), response.errorBody()!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<PromoCode?>, t: Throwable) {
                // A network failure only hides the progress dialog; the user sees no message.
                CommonMethods.dismissProgressDialog()
            }
        })
    }

    private fun openBillingErrorDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setCancelable(true)
            .setTitle("Billing Error!")
            .setMessage(billingErrorMsg)
            .setPositiveButton("Okay") { dialog: DialogInterface, id: Int -> dialog.dismiss() }
            .show()
    }

    // Credits the coins on the server, then consumes the purchase so it can be bought again.
    fun handlePurchase(purchase: Purchase) {
        // Any exception here is caught and logged, so a failure is not reported to the user.
        try {
            purchaseToken = purchase.purchaseToken
            // addCredits only queues the request, so the consume call below starts without waiting
            // for the server's reply.
            addCredits()
            val listener =
                ConsumeResponseListener { billingResult, s -> val responseCode = billingResult.responseCode }
            val build = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken)
                .build()
            billingClient!!.consumeAsync(
                build,
                listener
            )
            val orderid = purchase.orderId
            Log.e("orderid", "" + orderid)
        } catch (e: Exception) {
            Log.e("exception", "" + e)
        }
    }

    private fun addCredits() {
        CommonMethods.showProgressDialog(requireActivity())
        val input: HashMap<String, String> = HashMap()
        // Sends type "0" with the pack size from coin, for example coin "2500" after tapping
        // ll2500Coins.
        input["type"] = "0"
        input["coin"] = coin
        RestClient.get().updateCoin(input).enqueue(object : Callback<Common?> {
            override fun onResponse(call: Call<Common?>, response: Response<Common?>) {
                CommonMethods.dismissProgressDialog()
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // A 200 status triggers getProfile, which fetches the new balance; any
                        // other status shows the server message.
                        if (response.body()!!.statusCode == 200) {
                            getProfile()
                        } else {
                            CommonMethods.showToast(requireActivity(), response.body()!!.message)
                        }
                    } else {
                        CommonMethods.showErrorMessage(requireActivity(), response.errorBody()!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<Common?>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
            }
        })
    }

    private fun getProfile() {
        RestClient.get().getProfile().enqueue(object : Callback<ProfileResponse?> {
            override fun onResponse(
                call: Call<ProfileResponse?>,
                response: Response<ProfileResponse?>,
            ) {
                try {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statusCode == 200) {
                            // The fetched profile replaces the global one, so other screens see
                            // the new coin count.
                            ApplicationGlobal.profile = response.body()!!.data
                            // The profile is also saved as JSON through prefsManager, so the
                            // stored copy matches the one in memory.
                            ApplicationGlobal.prefsManager.setProfile(
                                Gson().toJson(response.body()!!.data))
                            // Redraws the balance from the profile just stored.
                            requireView().findViewById<TextView>(R.id.tvTotal)
                                .setText(ApplicationGlobal.profile!!.coin.toString())
                        } else {
                            CommonMethods.showToast(requireActivity(), response.body()!!.message)
                        }
                    } else {
                        CommonMethods.showErrorMessage(requireActivity(), response.errorBody()!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A failed profile fetch is ignored, so the shown balance stays at its old value.
            override fun onFailure(call: Call<ProfileResponse?>, t: Throwable) {}
        })
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        Log.i("code", (billingResult.responseCode).toString())
        // Only OK results are handled; other codes, such as a user cancel, are only logged.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // Only the first purchase in the list is handled, and the list is assumed non-null
            // whenever the code is OK.
            handlePurchase(purchases!![0])
        }
    }

    private fun addListener() {
        // The fragment itself listens for clicks on all six views, and onClick tells them apart by
        // view id.
        requireView().findViewById<LinearLayout>(R.id.ll100Coins).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll550Coins).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll1200Coins).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll2500Coins).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvPromo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }
}
