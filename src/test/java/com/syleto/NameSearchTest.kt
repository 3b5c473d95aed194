/*
 * Tests the home tab's name search: typed text lists matching names from the server's list, a tap
 * opens that name's categories, and a name not found can be sent as a request. The rows are read
 * back as the TextViews MainActivity's name fragment adds to its list.
 */
package com.syleto

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.syleto.fragments.CategoryListFragment
import com.syleto.fragments.NameSearchFragment
import com.syleto.utils.ApplicationGlobal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 2 and 3: the home tab finds a name, or asks for a missing one. */
class NameSearchTest : AppTest() {
    private fun NameSearchFragment.rows() = view<LinearLayout>(R.id.llNameList).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun typingANameListsMatchesAndATapOpensItsCategories() {
        val home = start().nameFragment
        home.type(R.id.etNAme, "Al")
        // Matches keep the server list's order, and the request form is hidden while there are
        // rows.
        assertEquals(listOf("Alice", "Alina", "Albert"), home.rows())
        assertEquals(View.GONE, home.view<RelativeLayout>(R.id.rlName).visibility)
        home.view<LinearLayout>(R.id.llNameList).getChildAt(1).performClick()
        idle()
        assertEquals("Alina", ApplicationGlobal.searchData!!.name)
        assertTrue((home.requireActivity() as com.syleto.activities.MainActivity).stacked is CategoryListFragment)
    }

    @Test
    fun oneLetterKeepsTheRowsAndEmptyTextClearsThem() {
        val home = start().nameFragment
        home.type(R.id.etNAme, "Bo")
        // One letter typed after "Bo" leaves the rows as they were and shows the request form.
        // Empty text clears the rows, and lowercase "al" matches none.
        home.type(R.id.etNAme, "C")
        assertEquals(listOf("Bob"), home.rows())
        assertEquals(View.VISIBLE, home.view<RelativeLayout>(R.id.rlName).visibility)
        home.type(R.id.etNAme, "")
        assertEquals(emptyList<String>(), home.rows())
        home.type(R.id.etNAme, "al")
        assertEquals("the match is case-sensitive", emptyList<String>(), home.rows())
    }

    @Test
    fun aMissingNameIsRequested() {
        val home = start().nameFragment
        home.type(R.id.etEnterName, " Zoe ").click(R.id.ivGo)
        waitFor("request sent") { dialog?.isShowing == true && dialog!!.findViewById<View>(R.id.btnNext) != null }
        // The name is trimmed before sending, so " Zoe " arrives as Zoe. The dialog's button
        // clears the field.
        assertEquals("requestName: Zoe", server.requests.last())
        dialog!!.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("", home.text(R.id.etEnterName))
    }

    @Test
    fun aBlankNameIsNotSent() {
        val home = start().nameFragment
        val sent = server.requests.size
        home.type(R.id.etEnterName, "   ").click(R.id.ivGo)
        // A blank name sends nothing: a quarter second later the server has no new request.
        settle()
        assertEquals(sent, server.requests.size)
    }
}
