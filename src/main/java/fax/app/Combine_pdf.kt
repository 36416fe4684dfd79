/*
 * Builds one PDF at the _temp_pdfcombine.pdf path and reports the outcome through setResult. All
 * the work runs in onCreate, with no layout. Every path is derived from Constant.PdfStore and
 * Fax.rec_id. With the cover on, the template is copied to the selected file. That copy is then
 * either merged with a non-empty attachment (cover pages first) or renamed to the result path.
 * With the cover off, the final PDF is byte-copied to the result path.
 */
package fax.app

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import fax.app.Utils.Utils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.apache.pdfbox.io.MemoryUsageSetting
import org.apache.pdfbox.multipdf.PDFMergerUtility

class Combine_pdf : AppCompatActivity() {
    var selected_template: String? = null
    var temp_pdfcombine: String? = null
    var final_pdf: String? = null
    var template_list: String? = null
    /**
     * Holds Constant.SelectedTemplate plus one.
     */
    var which_template = 0
    var final_file: File? = null
    var selected_file: File? = null
    var temp_file: File? = null
    /**
     * Streams opened in the merge branch; its finally closes and clears them.
     */
    lateinit var list: MutableList<InputStream>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        which_template = Constant.SelectedTemplate
        which_template++
        template_list = Constant.PdfStore + Fax.rec_id + "_templatez.pdf"
        // With rec_id 42 and pdfname doc.pdf, the paths are 42_templatez.pdf, 42_selected.pdf,
        // 42_doc.pdf and 42_temp_pdfcombine.pdf.
        selected_template = Constant.PdfStore + Fax.rec_id + "_selected.pdf"
        final_pdf = Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname
        temp_pdfcombine = Constant.PdfStore + Fax.rec_id + "_temp_pdfcombine.pdf"
        list = ArrayList()
        final_file = File(final_pdf)
        selected_file = File(selected_template)
        // Only the value 1 selects the cover path; any other value takes the plain-copy branch.
        if (Constant.coverOnOFF == 1) {
            // Any exception here ends with RESULT_CANCELED. The return is needed because finish()
            // does not leave onCreate, so without it the code below would still run and set a
            // second result.
            try {
                val inputStream = FileInputStream(template_list)
                val out = FileOutputStream(selected_template)
                val buf = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream, which ends the loop.
                while (inputStream.read(buf).also { len = it } > 0) {
                    out.write(buf, 0, len)
                }
                inputStream.close()
                out.close()
            } catch (e: Exception) {
                try {
                    Utils.Loge("testing", "$e")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }
            if (Constant.is_attachment) {
                // The attachment is merged only when the final PDF exists and is non-empty;
                // otherwise the cover alone becomes the result.
                if (File(final_pdf).exists() && File(final_pdf).length() > 0) {
                    try {
                        // The flag is cleared before the merge runs, so it stays cleared even if
                        // the merge fails.
                        Constant.is_attachment = false
                        // These streams and the output stream below are not passed to the merger,
                        // which reads the files through addSource; they are closed here.
                        list.add(FileInputStream(File(selected_template)))
                        list.add(FileInputStream(File(final_pdf)))
                        // Opening and closing this stream creates the destination file, or
                        // truncates an existing one, before the merger writes it.
                        val out =
                            FileOutputStream(File(temp_pdfcombine))
                        out.close()
                        val coverFile = File(selected_template)
                        val attachmentFile = File(final_pdf)
                        // The order of addSource calls sets the page order: a 1-page cover and a
                        // 3-page attachment give a 4-page file, cover first.
                        val PDFmerger = PDFMergerUtility()
                        //set final PDF name
                        PDFmerger.destinationFileName = temp_pdfcombine
                        //add more files
                        if (coverFile.exists() && coverFile.length() > 0) {
                            PDFmerger.addSource(coverFile)
                        }
                        if (attachmentFile.exists() && attachmentFile.length() > 0) {
                            PDFmerger.addSource(attachmentFile)
                        }
                        // Main-memory-only mode holds the merged documents in the heap rather than
                        // in scratch files.
                        PDFmerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly())
                        temp_file = File(temp_pdfcombine)
                        if (temp_file!!.exists()) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } finally {
                        // A failure to close is only logged, so the remaining streams still get
                        // closed.
                        for (s in list) {
                            try {
                                s.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        list.clear()
                    }
                } else {
                    temp_file = File(temp_pdfcombine)
                    if (selected_file!!.exists()) {
                        // renameTo returns false rather than throwing, and false is reported as
                        // RESULT_CANCELED.
                        val renamed = selected_file!!.renameTo(temp_file)
                        if (renamed) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            } else {
                temp_file = File(temp_pdfcombine)
                if (selected_file!!.exists()) {
                    val renamed = selected_file!!.renameTo(temp_file)
                    if (renamed) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        } else {
            // An existing result file is deleted first, so the copy starts from an empty target.
            if (final_file!!.exists()) {
                temp_file = File(temp_pdfcombine)
                if (temp_file!!.exists()) temp_file!!.delete()
                final_file = File(final_pdf)
                try {
                    // The return keeps RESULT_OK below from being set after a failed copy.
                    copy(final_file, temp_file)
                } catch (e: IOException) {
                    e.printStackTrace()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }


    /**
     * The source is opened before the destination, so a missing source throws before the
     * destination is created or truncated. The nested finally blocks close both streams even when
     * a write fails.
     */
    @Throws(IOException::class)
    fun copy(src: File?, dst: File?) {
        val `in`: InputStream = FileInputStream(src)
        try {
            val out: OutputStream = FileOutputStream(dst)
            try {
                // Transfer bytes from in to out
                val buf = ByteArray(1024)
                var len: Int
                while (`in`.read(buf).also { len = it } > 0) {
                    out.write(buf, 0, len)
                }
            } finally {
                out.close()
            }
        } finally {
            `in`.close()
        }
    }


}
