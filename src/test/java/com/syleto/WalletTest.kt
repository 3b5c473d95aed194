/*
 * Robolectric tests of the wallet's coin total, promo codes and the purchased greetings list. Each
 * test starts from a user signed up with a set balance, and reads the backend's user records
 * through server.users to check what reached the server. Screens open from settings once the
 * profile has loaded. purchased() first spends 100 coins on the server for one greeting, so the
 * list holds exactly one row.
 */
package com.syleto

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.syleto.activities.MainActivity
import com.syleto.activities.PurchasedGreetingsActivity
import com.syleto.fragments.WalletFragment
import com.syleto.utils.ApplicationGlobal
import com.syleto.webservices.RestClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 14 to 16: the coin wallet, promo codes and the purchased greetings. */
class WalletTest : AppTest() {
    private fun wallet(main: MainActivity): WalletFragment {
        settings(main).click(R.id.tvWallet)
        // The cast throws if the tap leaves any other fragment on top, which fails the test at
        // once.
        return main.stacked as WalletFragment
    }

    private fun WalletFragment.redeem(code: String) {
        click(R.id.tvPromo)
        val promo = dialog as Dialog
        promo.findViewById<android.widget.EditText>(R.id.etPromo).setText(code)
        promo.findViewById<android.view.View>(R.id.btnApply).performClick()
    }

    @Test
    fun aCompletedPurchaseCreditsTheCoins() {
        signUp(coins = 120)
        val main = start()
        // Waiting for the loaded profile keeps the wallet from showing a balance read before the
        // sign-up data arrived.
        waitFor("profile") { ApplicationGlobal.profile!!.coin == 120 }
        val wallet = wallet(main)
        assertEquals("120", wallet.text(R.id.tvTotal))
        // Play is not on this machine: the pack the user taps stays unpaid
        wallet.click(R.id.ll550Coins)
        settle()
        // The server still holding 120 proves that tapping a pack alone credits nothing.
        assertEquals(120, server.users.last().coin)
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        // Calling the billing listener directly plays the part of Play's callback: an OK result
        // with one purchase of sku_550. The expected total is 120 + 550 = 670, both on screen and
        // on the server.
        wallet.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"productId":"sku_550","purchaseToken":"paid-1"}""", "")))
        waitFor("new total") { wallet.text(R.id.tvTotal) == "670" }
        assertEquals(670, server.users.last().coin)
    }

    @Test
    fun aPromoCodeAddsItsCoinsOnce() {
        signUp(coins = 10)
        val wallet = wallet(start())
        wallet.redeem("WELCOME50")
        waitFor("new total") { wallet.text(R.id.tvTotal) == "60" }
        assertEquals("50 coins added", toast)
        // The server keeps each user's redeemed codes, so a second redeem of the same code is
        // refused.
        wallet.redeem("WELCOME50")
        waitFor("refusal") { toast == "Promo code already used" }
        wallet.redeem("NOPE")
        waitFor("refusal") { toast == "Invalid promo code" }
        // Settling before the last check makes sure neither refusal changed the total, which must
        // still be 60.
        settle()
        assertEquals("60", wallet.text(R.id.tvTotal))
    }

    private fun purchased(coins: Int): PurchasedGreetingsActivity {
        signUp(coins)
        val bought = hashMapOf("type" to "1", "coin" to "100", "name_id" to "1", "greetingFile_id" to "1", "voicemail_id" to "1")
        // Type "1" spends 100 coins on the merged greeting of name 1, greeting 1 and voicemail 1,
        // which the server stores as a purchase. The 200 checked here is the reply's statusCode,
        // not the HTTP code.
        assertEquals(200, RestClient.get().updateCoin(bought).execute().body()!!.statusCode)
        val main = start()
        // For 300 coins the profile must show 200, proving the app loaded the balance after the
        // purchase.
        waitFor("profile") { ApplicationGlobal.profile!!.coin == coins - 100 }
        settings(main).click(R.id.tvPurchasedGreetings)
        val purchased: PurchasedGreetingsActivity = next(main)
        waitFor("list") { purchased.findViewById<RecyclerView>(R.id.recyclerView).childCount == 1 }
        return purchased
    }

    @Test
    fun purchasedGreetingsListAndDownloadAgain() {
        val purchased = purchased(coins = 300)
        val row = purchased.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        // The row's text is the merged purchase's greeting name, then "!", then the name and the
        // voicemail text.
        assertEquals("Good morning! Alice can't take your call right now", row.findViewById<android.widget.TextView>(R.id.tvText).text)
        row.findViewById<android.view.View>(R.id.btnDownload).performClick()
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The newest download request, at index requestCount - 1, must point at the first
        // purchase's audio_url.
        assertEquals(purchased.pastData[0].audio_url, shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri.toString())
    }

    @Test
    fun downloadAgainNeeds100Coins() {
        val purchased = purchased(coins = 150)
        purchased.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<android.view.View>(R.id.btnDownload).performClick()
        // 150 - 100 leaves 50 coins, below the 100 coins a download needs.
        assertEquals("Insufficient coins, please add coins first!", toast)
        // A request count of zero shows that nothing reached the DownloadManager.
        assertEquals(0, shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
    }
}
