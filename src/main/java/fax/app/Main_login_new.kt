/*
 * Fragment that shows sign-in and sign-up as two swipeable tabs. onCreateView inflates the layout,
 * fills a ViewPager with a SectionsPagerAdapter (page 0 is Login_new, page 1 is SignUp_new) and
 * links a TabLayout to it. A page-change listener keeps the screen title from Home.settitle in
 * step with the selected page. Tab colours and a font from assets are applied after the tabs
 * exist.
 */
package fax.app

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class Main_login_new : Fragment() {

    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * The [ViewPager] that will host the section contents.
     */
    private var mViewPager: ViewPager? = null
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    var view1: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read only when the fragment was made by the two-argument newInstance,
        // because the no-argument factory sets no Bundle.
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        view1 = inflater.inflate(R.layout.fragment_newprices, container, false)

        // Uses the child fragment manager, so the login and sign-up pages are nested inside this
        // fragment and follow its lifecycle.
        mSectionsPagerAdapter = SectionsPagerAdapter(requireActivity() as Context  , getChildFragmentManager())
        // Sets the title for the first page here, since the listener below reacts only to later
        // page changes.
        Home.settitle(requireActivity().getResources().getString(R.string.signin))
        mViewPager = view1!!.findViewById(R.id.container) as ViewPager
        mViewPager!!.adapter = mSectionsPagerAdapter

        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Position 0 shows the sign-in title and any other position shows the sign-up title,
            // which matches the two pages that getCount allows.
            override fun onPageSelected(position: Int) {
                 if (position == 0)
                    Home.settitle(activity!!.getResources().getString(R.string.signin))
                else
                    Home.settitle(activity!!.getResources().getString(R.string.signup))
            }

        })

        val tabLayout = view1!!.findViewById(R.id.tabs) as TabLayout
        tabLayout.setBackgroundColor(resources.getColor(R.color.faxBlue))
        // setupWithViewPager creates one tab per adapter page and takes each tab label from
        // getPageTitle.
        tabLayout.setupWithViewPager(mViewPager)
        // The first colour is for unselected tabs and the second is for the selected tab.
        tabLayout.setTabTextColors(
            resources.getColor(R.color.inactivegrey),
            resources.getColor(R.color.faxBlue)
        )
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.faxBlue))
        // This must come after setupWithViewPager, because setCustomFont walks the tab views that
        // the call creates.
        setCustomFont(tabLayout)

        return view1
    }

    fun onButtonPressed(uri: Uri?) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {

        fun onFragmentInteraction(uri: Uri?)
    }


    inner class SectionsPagerAdapter(var mContext: Context, fm: FragmentManager?) :
        FragmentPagerAdapter(fm!!) {

        /**
         * Builds a new fragment for each requested position. Any position other than 0 or 1 falls
         * back to Login_new.
         */
        override fun getItem(position: Int): Fragment {

            var fragment : Fragment? = null
            when(position){
                0 -> fragment = Login_new.newInstance()!!
                1-> fragment =SignUp_new.newInstance()!!
                else-> fragment = Login_new.newInstance()!!
            }
            return fragment
        }

        /**
         * Labels the tabs with R.string.sign_in and R.string.signup. Any other position gets no
         * label.
         */
        override fun getPageTitle(position: Int): CharSequence? {
             when(position){
                 0 -> return activity!!.resources.getString(R.string.sign_in)
                 1-> return activity!!.resources.getString(R.string.signup)
                 else-> return null
             }

        }

        override fun getCount(): Int {
            // Show 2 total pages.
            return 2
        }
    }

    /**
     * Assumes the TabLayout's first child is a ViewGroup holding one ViewGroup per tab. A
     * different view tree makes these casts throw ClassCastException.
     */
    fun setCustomFont(tabLayout: TabLayout) {
        val t_content = tabLayout.getChildAt(0) as ViewGroup
        for (i in 0 until t_content.childCount) {
            val tab_i = t_content.getChildAt(i) as ViewGroup
            for (k in 0 until tab_i.childCount) {
                val tab_at_k = tab_i.getChildAt(k)
                if (tab_at_k is TextView) {
                    // A new Typeface is loaded from the "sans.ttf" asset for every TextView found.
                    // The asset must exist, or the call fails.
                    val typeface = Typeface.createFromAsset(requireActivity().assets, "sans.ttf")
                    tab_at_k.typeface = typeface
                }
            }
        }
    }

    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Only the no-argument newInstance writes this field. The two-argument version makes a
         * local instance and leaves the field unchanged.
         */
        var fragment: Main_login_new? = null

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Main_login_new.
         */
        fun newInstance(param1: String?, param2: String?): Main_login_new {
            val fragment = Main_login_new()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            // The values are stored in the arguments Bundle, so onCreate can read them again when
            // the fragment is recreated.
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(): Fragment? {
            // Each call replaces the stored instance with a new one that has no arguments.
            fragment = Main_login_new()
            return fragment

        }
    }
}
