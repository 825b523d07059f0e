/*
 * Offers a bottom sheet with three ways to handle a PDF URL: open it in a local app, view it in a
 * browser-hosted viewer, or install a PDF app. show() rejects blank URLs, passes the URL through
 * the fragment arguments, and does nothing if a fragment with the same tag is already registered.
 * Each onResume checks the installed handlers again and swaps which of the open and install
 * buttons is visible. Both dismiss and cancel post a PdfDismissedEvent on the default EventBus so
 * subscribers learn that the sheet closed.
 */
package me.welretor.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.net.URLEncoder
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.phone.DownloadThenShowActivity
import me.welretor.util.IntentUtils
import org.greenrobot.eventbus.EventBus

class PdfViewerDialogFragment: BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Set by updateButtonVisibility when some activity handles ACTION_VIEW with type
     * application/pdf.
     */
    private var hasPdfViewer: Boolean = false
    /**
     * Set when some activity can view the sample PDF link; only this flag decides whether onClick
     * tries a direct view intent before the downloader.
     */
    private var hasNativeApp: Boolean = false
    private lateinit var openWithPdfViewer: View
    private lateinit var openWithBrowser: View
    private lateinit var installPdfViewer: View
    /**
     * Read from the arguments in onCreateView and used by the browser and downloader paths.
     */
    private lateinit var pdfUrl: String

    companion object {
        // Sample PDF link used to check whether a native app can open PDF links
        private val SAMPLE_PDF_URI = Uri.parse("https://www.example.com/test.pdf")

        /**
         * Throws IllegalArgumentException for an empty or whitespace-only url, such as " ", before
         * any fragment is created.
         */
        fun show(fm: FragmentManager, url: String) {
            if (url.isBlank()) {
                throw IllegalArgumentException("Url for PDF is invalid. It must not be null or blank.")
            }

            // The same string is used for the lookup and for show, so a sheet that is already
            // showing blocks a second one.
            if (fm.findFragmentByTag("PDFViewerDialogFragment") as PdfViewerDialogFragment? == null) {
                PdfViewerDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString("URL_EXTRA_ARG", url)
                    }
                    show(fm, "PDFViewerDialogFragment")
                }
            }
        }
    }

    /**
     * Explicit dismissal from the click handlers and system cancellation (back press or an outside
     * tap) arrive through different methods, so both of them post the event.
     */
    override fun dismiss() {
        super.dismiss()
        PdfDismissedEvent.post()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        PdfDismissedEvent.post()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pdf_viewer_dialog_fragment, container).apply {
            openWithPdfViewer = findViewById<View>(R.id.openWithApp).also { it.setOnClickListener(this@PdfViewerDialogFragment) }
            openWithBrowser = findViewById<View>(R.id.openWithBrowser).also { it.setOnClickListener(this@PdfViewerDialogFragment) }
            installPdfViewer = findViewById<View>(R.id.installPdfApp).also { it.setOnClickListener(this@PdfViewerDialogFragment) }

            // The !! throws if the fragment was created without the argument; show() is the only
            // code here that sets it.
            pdfUrl = arguments?.getString("URL_EXTRA_ARG")!!
        }
    }

    /**
     * Runs each time the fragment resumes, so returning from the store after installing an app
     * flips the buttons.
     */
    override fun onResume() {
        super.onResume()
        updateButtonVisibility()
    }

    private fun updateButtonVisibility() {
        // Probes with a fixed .pdf link rather than the real URL, so the result shows whether any
        // app claims PDF links in general.
        hasNativeApp = IntentUtils.queryViewIntents(activity, SAMPLE_PDF_URI).isNotEmpty()
        hasPdfViewer = isPdfViewerInstalled()

        // Either kind of handler shows the open button; only when neither exists is the install
        // button shown instead.
        if (hasPdfViewer || hasNativeApp) {
            installPdfViewer.visibility = View.GONE
            openWithPdfViewer.visibility = View.VISIBLE
        } else {
            openWithPdfViewer.visibility = View.GONE
            installPdfViewer.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        when (view) {
            openWithPdfViewer -> {
                // If starting the resolved intent throws, or no app claims the sample link, the
                // file goes through DownloadThenShowActivity instead.
                if (hasNativeApp) {
                    val intent = UrlOpenerFragment.resolveViewIntent(activity, Uri.parse(arguments?.getString("URL_EXTRA_ARG")))
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        openInDownloader()
                    }
                } else {
                    openInDownloader()
                }

                dismiss()
            }
            openWithBrowser -> {
                // The PDF URL is percent-encoded into the viewer's url parameter, so a=b&c becomes
                // a%3Db%26c and its own query cannot merge with the viewer's parameters.
                val encodedPdfUrl = "https://docs.google.com/a/organizer.example/gview?embedded=true&url=" + URLEncoder.encode(pdfUrl, "UTF-8")
                UrlOpenerFragment.openCustomTab(activity, Uri.parse(encodedPdfUrl))
                dismiss()
            }
            // This branch does not dismiss, so when the user comes back, onResume checks again and
            // can show the open button.
            installPdfViewer -> {
                val playStoreIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer")
                    // Setting the package routes the view intent to the Play Store app rather than
                    // to a browser.
                    `package` = "com.android.vending"
                }
                startActivity(playStoreIntent)
            }
        }
    }

    private fun openInDownloader() {
        startActivity(DownloadThenShowActivity.newIntent(context, pdfUrl))
    }

    private fun isPdfViewerInstalled(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW).apply { type = "application/pdf" }

        // Passing 0 as the flags means activities without the default category are counted too.
        return context!!.packageManager.queryIntentActivities(intent, 0).run { isNotEmpty() }
    }

    /**
     * Carries no data; subscribers learn only that the sheet closed.
     */
    class PdfDismissedEvent {
        companion object {
            fun post() {
                EventBus.getDefault().post(PdfDismissedEvent())
            }
        }
    }
}
