/*
 * Runs the app's main screen: a two-page tab pager (page 0 the shared nameFragment, page 1 a
 * SettingsFragment) with swiping turned off, so pages change only through the tabs. Screens opened
 * through loadFragment sit in frameMAin on the back stack. Selecting or reselecting a tab pops
 * that whole stack. Back pops one entry, then empties the name list on page 0, and only after that
 * asks before exiting. getProfile stores the fetched profile in ApplicationGlobal and preferences;
 * init and onResume both call it, so a fresh start sends two requests.
 */
package com.syleto.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.syleto.R
import com.syleto.fragments.NameSearchFragment
import com.syleto.fragments.SettingsFragment
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.ProfileResponse
import com.syleto.webservices.RestClient
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * The adapter hands this same instance out for page 0, and onBackPressed reads its views, so
     * both must refer to the fragment the pager shows.
     */
    var nameFragment: NameSearchFragment = NameSearchFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a rotation the pager keeps the page 0 fragment it restored, so back handling uses that one
        (supportFragmentManager.findFragmentByTag("f0") as NameSearchFragment?)?.let { nameFragment = it }
        setContentView(R.layout.activity_main)
        init()
    }

    override fun onResume() {
        super.onResume()
        getProfile()
    }

    /**
     * Each call replaces what frameMAin holds and records the change under the name "", so one
     * back press or clear() can undo it.
     */
    fun loadFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameMAin, fragment)
            .addToBackStack("")
            .commit()
    }

    override fun onBackPressed() {
        // Back is handled in order: first any pushed fragment, then an open name list, and only
        // then the exit prompt.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        } else {
            // On page 0, a non-empty llNameList means results are showing; back shows rlName again
            // and removes the rows instead of leaving the screen.
            if (findViewById<ViewPager2>(R.id.viewPager).currentItem == 0 && nameFragment.requireView().findViewById<LinearLayout>(R.id.llNameList).childCount > 0) {
                nameFragment.requireView().findViewById<RelativeLayout>(R.id.rlName).visibility =
                    View.VISIBLE
                nameFragment.requireView().findViewById<LinearLayout>(R.id.llNameList)
                    .removeAllViews()
            } else {
                AlertDialog.Builder(this)
                    .setTitle("Exit Application")
                    .setMessage("Are you sure, you want to exit application?")
                    .setPositiveButton("Yes") { _, _ -> super.onBackPressed() }
                    .setNegativeButton("No") { di, _ -> di.dismiss() }.show()
            }
        }
    }

    private fun init() {
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        val pagerAdapter = ViewPagerAdapter(this)
        findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
        // With only two pages, a limit of 2 keeps both fragments and their views alive, so the
        // page 0 views stay reachable from onBackPressed while Settings is shown.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 2
        TabLayoutMediator(findViewById<TabLayout>(R.id.rlTab), findViewById<ViewPager2>(R.id.viewPager)) { tab, position ->
            tab.customView = pagerAdapter.getTabView(position)
        }.attach()
        findViewById<TabLayout>(R.id.rlTab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Switching tabs drops every screen pushed with loadFragment, so the new tab starts
            // from its own page.
            override fun onTabSelected(tab: TabLayout.Tab) {
                clear()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {
                clear()
            }
        })
        getProfile()
    }

    fun getProfile() {
        RestClient.get().getProfile().enqueue(object : Callback<ProfileResponse> {
            override fun onResponse(
                call: Call<ProfileResponse>,
                response: Response<ProfileResponse>
            ) {
                // The progress dialog is closed on every reply, whatever its result.
                CommonMethods.dismissProgressDialog()
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // The body's own statusCode decides success; any other value shows the
                        // server's message and leaves the stored profile unchanged.
                        if (response.body()!!.statusCode.equals(200)) {
                            ApplicationGlobal.profile = response.body()!!.data
                            ApplicationGlobal.prefsManager.setProfile(
                                Gson().toJson(response.body()!!.data))
                        } else {
                            CommonMethods.showToast(this@MainActivity, response.body()!!.message)
                        }
                    } else {
                        CommonMethods.showErrorMessage(this@MainActivity, response.errorBody()!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                CommonMethods.dismissProgressDialog()
            }
        })
    }

    /**
     * Pops one entry per call and recurses until the stack is empty; popBackStackImmediate lowers
     * the count at once, so three entries take three pops and a fourth call that stops.
     */
    private fun clear() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
            clear()
        }
    }

    override fun onClick(view: View?) {}

    inner class ViewPagerAdapter(fragmentActivity: FragmentActivity) :
        FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            return if (position == 0) {
                // Page 0 always returns the activity's nameFragment rather than a new one; page 1
                // builds a fresh SettingsFragment each time the pager asks.
                nameFragment
            } else {
                SettingsFragment()
            }
        }

        fun getTabView(position: Int): View {
            val v = layoutInflater.inflate(R.layout.tab, null)
            if (position == 0) {
                // Only the home tab forces its icon visible; the settings tab keeps whatever
                // visibility the tab layout declares.
                v.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                v.findViewById<ImageView>(R.id.image)
                    .setImageResource(R.drawable.home_drawable)
            } else {
                v.findViewById<ImageView>(R.id.image)
                    .setImageResource(R.drawable.settings_drawable)
            }
            return v
        }
    }
}
