/*
 * Shows a bottom sheet of ways to add a fax attachment and turns each tap into an integer code for
 * a host-supplied listener. onCreateView binds the layout's views, routes their clicks to onClick,
 * shows or hides the options row from Constant.coverOnOFF, and enlarges text on large screens.
 * onClick maps the tapped view to a code and, for every choice except the cover page, also calls
 * ApplicationController.createFirebaseGenericEvents. The host must attach a listener through
 * setOnAttachmentItemClickListener, or taps only reach that call. isTablet reads ctx, which
 * onAttach stores, so it works only after the fragment is attached.
 */
package fax.app.Fragments

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fax.app.ApplicationController
import fax.app.Constant
import fax.app.R

/**
 * The fragment is its own click handler for every tappable view, so all tap handling goes through
 * onClick.
 */
class AttachmentBottomFragmnt : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Each lateinit view field is assigned in onCreateView. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var linearFaxOptions: LinearLayout
    private lateinit var linearAddCoverpage: LinearLayout
    private lateinit var linearScanDoc: LinearLayout
    private lateinit var linearWriteText: LinearLayout
    private lateinit var txtAddDocuments: TextView
    private lateinit var txtCreate: TextView
    private lateinit var txtImport: TextView
    lateinit var txtOptions: TextView
    private lateinit var tvScanDoc: TextView
    lateinit var linearPlan: LinearLayout
    private lateinit var tvAddCoverPage: TextView
    private lateinit var tvWriteText: TextView
    private lateinit var imgLocalFiles: ImageView
    private lateinit var txtLocalFiles: TextView
    private lateinit var imgPhotoLibrary: ImageView
    private lateinit var txtPhotoLibrary: TextView
    private lateinit var imgGoogleDrive: ImageView
    private lateinit var txtGoogleDrive: TextView
    private lateinit var imgDropBox: ImageView
    private lateinit var txtDropBox: TextView
    private lateinit var imgUploadPc: ImageView
    private lateinit var txtUploadPc: TextView
    private lateinit var imgDownloadUrl: ImageView
    private lateinit var txtDownloadUrl: TextView
    /**
     * Set in onAttach and read with !! in isTablet, so it is null until the fragment is attached.
     */
    var ctx: Context? = null
    /**
     * When null, taps still reach ApplicationController.createFirebaseGenericEvents, but no code
     * is delivered to a listener.
     */
    var listener: OnAttachmentItemClickListener? = null

    companion object {
        const val TAG = "ActionBottomDialog"
        /**
         * Returns a new instance with no arguments bundle. The listener must be set separately
         * before taps can be handled.
         */
        fun newInstance(): AttachmentBottomFragmnt {
            return AttachmentBottomFragmnt()
        }
    }


    /**
     * Runs after onAttach, so ctx is already set when isTablet is called below. The view is
     * inflated with attachToRoot false because the dialog attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.bottom_sheet_add_attachment, container, false)
        linearFaxOptions = view.findViewById(R.id.linearFaxOptions)
        linearAddCoverpage = view.findViewById(R.id.linearAddCoverpage)
        linearScanDoc = view.findViewById(R.id.linearScanDoc)
        linearWriteText = view.findViewById(R.id.linearWriteText)
        txtAddDocuments = view.findViewById(R.id.txtAddDocuments)
        txtCreate = view.findViewById(R.id.txtCreate)
        txtImport = view.findViewById(R.id.txtImport)
        txtOptions = view.findViewById(R.id.txtOptions)
        tvScanDoc = view.findViewById(R.id.tvScanDoc)
        tvAddCoverPage = view.findViewById(R.id.tvAddCoverPage)
        tvWriteText = view.findViewById(R.id.tvWriteText)
        imgLocalFiles = view.findViewById(R.id.imgLocalFiles)
        txtLocalFiles = view.findViewById(R.id.txtLocalFiles)
        imgPhotoLibrary = view.findViewById(R.id.imgPhotoLibrary)
        txtPhotoLibrary = view.findViewById(R.id.txtPhotoLibrary)
        imgGoogleDrive = view.findViewById(R.id.imgGoogleDrive)
        txtGoogleDrive = view.findViewById(R.id.txtGoogleDrive)
        imgDropBox = view.findViewById(R.id.imgDropBox)
        txtDropBox = view.findViewById(R.id.txtDropBox)
        imgUploadPc = view.findViewById(R.id.imgUploadPc)
        txtUploadPc = view.findViewById(R.id.txtUploadPc)
        imgDownloadUrl = view.findViewById(R.id.imgDownloadUrl)
        txtDownloadUrl = view.findViewById(R.id.txtDownloadUrl)

        // Each import source registers both its icon and its label, so a tap on either gives the
        // same code in onClick.
        linearScanDoc.setOnClickListener(this)
        linearAddCoverpage.setOnClickListener(this)
        linearWriteText.setOnClickListener(this)
        imgLocalFiles.setOnClickListener(this)
        txtLocalFiles.setOnClickListener(this)
        imgPhotoLibrary.setOnClickListener(this)
        txtPhotoLibrary.setOnClickListener(this)
        imgGoogleDrive.setOnClickListener(this)
        txtGoogleDrive.setOnClickListener(this)
        imgDropBox.setOnClickListener(this)
        txtDropBox.setOnClickListener(this)
        imgUploadPc.setOnClickListener(this)
        txtUploadPc.setOnClickListener(this)
        imgDownloadUrl.setOnClickListener(this)
        txtDownloadUrl.setOnClickListener(this)

        linearFaxOptions = view.findViewById(R.id.linearFaxOptions)
        // The options row starts hidden and is shown only when Constant.coverOnOFF is exactly 0.
        // Any other value, including 1 or negatives, keeps it GONE.
        linearFaxOptions.visibility = View.GONE

        if (Constant.coverOnOFF == 0) {
            linearFaxOptions.visibility = View.VISIBLE
        }

        // On large screens every label is resized from the _4ssp, _5ssp and _6ssp dimensions: the
        // heading uses the largest, section titles the middle one and item labels the smallest.
        if (isTablet()) {
            // getDimension already returns pixels, so the unit must be COMPLEX_UNIT_PX. The
            // default unit, sp, would scale the value a second time.
            txtAddDocuments.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            txtCreate.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtImport.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            tvAddCoverPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            tvScanDoc.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            tvWriteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtLocalFiles.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtPhotoLibrary.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtGoogleDrive.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtDropBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtUploadPc.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtDownloadUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
        }

        return view
    }


    /**
     * Expansion is deferred to the show listener so that it runs against the dialog once it is
     * actually shown. The cast holds because BottomSheetDialogFragment creates a
     * BottomSheetDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            setupFullHeight(bottomSheetDialog)
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        // design_bottom_sheet is the Material library's container id for the sheet. The non-null
        // cast throws if the dialog has no such view.
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet) as FrameLayout
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
        // Forcing STATE_EXPANDED opens the sheet at its full content height instead of stopping at
        // the peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so that isTablet can read the screen configuration.
        ctx = context
    }


    /**
     * The view is compared by identity against the bound fields. A view that matches none of them
     * is ignored without any callback.
     */
    override fun onClick(v: View) {
        if (v == linearAddCoverpage) {
            // The cover page is the only choice that sends no call to createFirebaseGenericEvents.
            listener?.onBottomItemClick(0)
        } else if (v == linearWriteText) {
            listener?.onBottomItemClick(1)
            ApplicationController.createFirebaseGenericEvents(
                Constant.import_with_write_text,
                Constant.addAttachment,
                Constant.cover_wizard
            )
        } else if (v == linearScanDoc) {
            listener?.onBottomItemClick(2)
            // Every call shares Constant.addAttachment and Constant.cover_wizard as its second and
            // third arguments. Only the first argument identifies the source.
            ApplicationController.createFirebaseGenericEvents(
                Constant.import_with_camera,
                Constant.addAttachment,
                Constant.cover_wizard
            )
        } else if (v == imgLocalFiles || v == txtLocalFiles) {
            listener?.onBottomItemClick(3)
            ApplicationController.createFirebaseGenericEvents(
                Constant.import_from_local_files,
                Constant.addAttachment,
                Constant.cover_wizard
            )
        } else if (v == imgPhotoLibrary || v == txtPhotoLibrary) {
            listener?.onBottomItemClick(4)
            ApplicationController.createFirebaseGenericEvents(
                Constant.import_with_photo_library,
                Constant.addAttachment,
                Constant.cover_wizard
            )
        } else if (v == imgGoogleDrive || v == txtGoogleDrive) {
            listener?.onBottomItemClick(5)
            ApplicationController.createFirebaseGenericEvents(
                Constant.import_with_google_drive,
                Constant.addAttachment,
                Constant.cover_wizard
            )
        } else if (v == imgDropBox || v == txtDropBox) {
            listener?.onBottomItemClick(6)
            ApplicationController.createFirebaseGenericEvents(
                Constant.import_with_dropbox,
                Constant.addAttachment,
                Constant.cover_wizard
            )
        } else if (v == imgUploadPc || v == txtUploadPc) {
            // The codes skip 7: no view in this sheet produces it. Listeners see 0 through 6, then
            // 8 and 9.
            listener?.onBottomItemClick(8)
            ApplicationController.createFirebaseGenericEvents(
                Constant.import_from_computer,
                Constant.addAttachment,
                Constant.cover_wizard
            )
        } else if (v == imgDownloadUrl || v == txtDownloadUrl) {
            listener?.onBottomItemClick(9)
            ApplicationController.createFirebaseGenericEvents(
                Constant.import_from_url,
                Constant.addAttachment,
                Constant.cover_wizard
            )
        }
    }


    /**
     * Implemented by the host to receive the code of the chosen option. The mapping lives in
     * onClick: 0 cover page, 1 write text, 2 scan, 3 local files, 4 photo library, 5 Google Drive,
     * 6 Dropbox, 8 computer upload, 9 URL.
     */
    interface OnAttachmentItemClickListener {
        fun onBottomItemClick(itemViewPosition: Int)
    }

    /**
     * Does the same as assigning the public listener field. Passing null stops callbacks.
     */
    fun setOnAttachmentItemClickListener(listener: OnAttachmentItemClickListener?) {
        this.listener = listener
    }

    fun isTablet(): Boolean {
        // The infix and binds tighter than >=, so the masked size bits are compared. For example,
        // a normal screen gives 2, which is below LARGE (3) and returns false, while large (3) and
        // xlarge (4) both return true. This throws if ctx is still null.
        return ctx!!.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

}
