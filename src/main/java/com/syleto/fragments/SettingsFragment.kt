/*
 * Shows the settings menu, where each entry opens another screen or confirms logout. The session
 * check in onResume decides which entries appear. An empty ApplicationGlobal.sessionId hides the
 * account entries and info block and shows only login, while any other value shows them and fills
 * in the profile's name and email. The check runs on every resume, so the menu is recomputed after
 * returning from LoginActivity or any other screen started here. The wallet entry swaps fragments
 * inside MainActivity, and every other entry starts its own activity.
 */
package com.syleto.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.syleto.R
import com.syleto.activities.ChangePasswordActivity
import com.syleto.activities.LoginActivity
import com.syleto.activities.MainActivity
import com.syleto.activities.PurchasedGreetingsActivity
import com.syleto.activities.SupportActivity
import com.syleto.activities.WebActivity
import com.syleto.utils.ApplicationGlobal

class SettingsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast needs the host activity to be MainActivity, which owns the fragment swap.
        requireView().findViewById<TextView>(R.id.tvWallet).setOnClickListener {
            (requireActivity() as MainActivity).loadFragment(WalletFragment())
        }

        requireView().findViewById<TextView>(R.id.tvChangePassword).setOnClickListener {
            startActivity(Intent(requireActivity(), ChangePasswordActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            confirmLogout()
        }
        requireView().findViewById<TextView>(R.id.tvPurchasedGreetings).setOnClickListener {
            startActivity(Intent(requireActivity(), PurchasedGreetingsActivity::class.java))
        }
        
        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            startActivity(Intent(requireActivity(), WebActivity::class.java))

        }
        requireView().findViewById<TextView>(R.id.tvSupport).setOnClickListener {
            startActivity(Intent(requireActivity(), SupportActivity::class.java))

        }
    }

    /**
     * Reading the session here and not in onViewCreated means the menu matches the current login
     * state each time the fragment comes back into view.
     */
    override fun onResume() {
        super.onResume()
        if (ApplicationGlobal.sessionId == ""){
            requireView().findViewById<TextView>(R.id.tvLogout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvChangePassword).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPurchasedGreetings).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvWallet).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llInfo).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSupport).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvLogin).visibility = View.VISIBLE

        }else {
            requireView().findViewById<TextView>(R.id.tvLogout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvChangePassword).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPurchasedGreetings).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvWallet).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llInfo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSupport).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLogin).visibility = View.GONE
            // With a non-empty session, ApplicationGlobal.profile must already be set, because the
            // !! throws otherwise.
            requireView().findViewById<TextView>(R.id.tvName).text = ApplicationGlobal.profile!!.name
            requireView().findViewById<TextView>(R.id.tvEmail).text = ApplicationGlobal.profile!!.email
        }
    }

    /**
     * Only the "Yes" button acts, by calling prefsManager.logout(); this screen's visibility is
     * not recomputed until the next onResume.
     */
    private fun confirmLogout() {
        AlertDialog.Builder(requireActivity())
            .setTitle("Logout")
            .setMessage("Are you sure you want to Logout?")

            // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton(
                "Yes",
                DialogInterface.OnClickListener { dialog, which ->
                    ApplicationGlobal.prefsManager.logout()
                }) // A null listener allows the button to dismiss the dialog and take no further action.
            .setNegativeButton(android.R.string.no, null).show()
    }
}
