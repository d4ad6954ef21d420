/*
 * Shows the required photos in a RecyclerView, lets the driver take each one through
 * CameraActivity, and uploads them all in sequence. Tapping an item starts the camera with the
 * item's uniqueIdentifier as the request code. onActivityResult uses that code to store the
 * returned bitmap in baseBitmaps, which the adapter reads back through BitmapProvider. Send copies
 * every item into tempCameraItems. sendImage then uploads the last queued item, removes it on
 * success and calls itself again until the queue is empty, and then shows the success dialog.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLicenseCam

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elledor.mytaxidriver.R
import com.elledor.mytaxidriver.camera.CameraActivity
import com.elledor.mytaxidriver.dependencies.DependencyRegistry
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer
import com.toastfix.toastcompatwrapper.ToastHandler
import com.yalantis.ucrop.util.BitmapLoadUtils
import java.io.File
import java.io.IOException
import timber.log.Timber

/**
 * The hosting activity must implement GoToMainInterface, because the exit button and the success
 * dialog cast requireActivity() to it.
 */
class AutoPscheinFragment(private val listOfCameraItems: List<CameraItem>): Fragment(), BitmapProvider {
    companion object {
        fun newInstance(list: List<CameraItem>) = AutoPscheinFragment(list)
    }

    private lateinit var adapter: AutoAnyCamAdapter
    private var uploadDialog: AlertDialog? = null
    private lateinit var viewModel: AutoAnyCamViewModel
    private var imagePath: String = ""
    /**
     * Captured bitmaps keyed by CameraItem.uniqueIdentifier. They are filled in onActivityResult
     * and read by the adapter and by the upload loop.
     */
    private val baseBitmaps = mutableMapOf<Int, Bitmap>()
    /**
     * Upload queue, consumed from its end, one item for each successful upload.
     */
    private val tempCameraItems = mutableListOf<CameraItem>()

    /**
     * True only when every item has a bitmap; for an empty list all returns true.
     */
    private fun getAllImagesReady(): Boolean = listOfCameraItems.all { baseBitmaps[it.uniqueIdentifier] != null }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.licensecam, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btnLicenseCamSend)?.setOnClickListener {
            requireActivity().sendBroadcast(Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"))
            sendImages()
        }

        view.findViewById<View>(R.id.btnLicenseCamExit)?.setOnClickListener {
            (requireActivity() as GoToMainInterface).goBackToMain()
        }

        viewModel = ViewModelProvider(this).get(AutoAnyCamViewModel::class.java)
        // Runs here because configureAdapter dereferences view with !!, which is set only once
        // onCreateView has returned.
        configureAdapter()
    }

    /**
     * Returns null for items that have not been photographed yet.
     */
    override fun getBitmapWithName(identifier: Int): Bitmap? = baseBitmaps[identifier]

    override fun onResume() {
        super.onResume()
        // Redraws the rows so thumbnails match baseBitmaps after returning from the camera.
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Request codes equal item identifiers, so unmatched codes and cancelled results are
            // ignored; the stored bitmap is whatever the shared buffer holds at this moment.
            listOfCameraItems.filter { requestCode == it.uniqueIdentifier }.firstOrNull()?.let { cameraItem ->
                val image = DependencyRegistry.getInstance().bitmapBuffer().getBitmap()
                baseBitmaps[cameraItem.uniqueIdentifier] = image
                adapter.notifyDataSetChanged()
                checkSendButton()
            }
        }
    }

    private fun checkSendButton() {
        view?.run {
            val sendButton = findViewById<View>(R.id.btnLicenseCamSend)
            if (sendButton != null) {
                // Only recolours the button; it stays clickable, and sendImages checks readiness
                // again.
                if (getAllImagesReady()) {
                    sendButton.background = resources.getDrawable(R.drawable.xmetrogreen)
                } else {
                    sendButton.background = resources.getDrawable(R.drawable.xmetrogrey)
                }
            }
        }
    }

    private fun configureAdapter() {
        adapter = AutoAnyCamAdapter(this) { cameraItem ->
            requireActivity().sendBroadcast(Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"))
            try {
                // createImageFile also writes the photo paths into BitmapLoadUtils' static fields
                // as a side effect.
                imagePath = createImageFile(cameraItem.androidFileName)
                val intent = Intent(requireActivity(), CameraActivity::class.java)
                // Fragment request codes must fit in the lower 16 bits, so identifiers have to
                // stay within that range.
                startActivityForResult(intent, cameraItem.uniqueIdentifier)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        view!!.run {
            val recyclerView: RecyclerView = findViewById(R.id.anyCamRV)!!
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            adapter.setItems(listOfCameraItems)
        }
    }

    private fun createImageFile(imagename: String): String {
        // For example, androidFileName "front" gives "Ifront.jpg" inside the external cache
        // directory.
        val imageFileName = "I$imagename"
        BitmapLoadUtils.mCurrentPhotoPath = "$imageFileName.jpg"

        // If this returns null, File(null, name) resolves to the bare relative name.
        val storageDir: File? = requireActivity().getExternalCacheDir()
        val image = File(storageDir, "$imageFileName.jpg")
        BitmapLoadUtils.mRealPhotoPath = image.absolutePath
        return image.absolutePath
    }

    /**
     * Drops captured bitmaps and any pending upload queue.
     */
    fun clearImages() {
        baseBitmaps.clear()
        tempCameraItems.clear()
    }

    private fun sendImages() {
        if (getAllImagesReady()) {
            // Because sendImage takes the last item, uploads run in reverse list order: for A, B,
            // C it uploads C, then B, then A.
            tempCameraItems.addAll(listOfCameraItems)
            sendImage()
        } else {
            val message = getString(R.string.licenseupdate_warning)
            showWarning(message)
        }
    }

    private fun sendImage() {
        if (tempCameraItems.isNotEmpty()) {
            val cameraItem = tempCameraItems.last()
            val progressmessage = cameraItem.androidUIDescription + " " + getString(R.string.licenseupload_progress)

            uploadDialog = AlertDialog.Builder(requireActivity())
                .setCancelable(false)
                .setMessage(progressmessage)
                .show()

            // Stages the bitmap in the shared buffer before the view model call, which is passed
            // only the camera item.
            DependencyRegistry.getInstance().bitmapBuffer().generateBitmapFromImage(baseBitmaps[cameraItem.uniqueIdentifier])

            viewModel.sendImage(object : NetworkLayer.IUploadCallback {
                override fun handleSuccessfulUpload() {
                    // The callback may arrive off the main thread; if the fragment has no activity
                    // any more, nothing runs and the chain stops.
                    activity?.runOnUiThread {
                        hideUploadDialogue()

                        if (tempCameraItems.isNotEmpty()) {
                            // Removes the item just uploaded, so the recursive call moves on to
                            // the next one or, once the queue is empty, shows the success dialog.
                            tempCameraItems.removeAt(tempCameraItems.size-1)
                        }

                        sendImage()
                    }
                }

                // On failure, the queue is left as it is and no further upload starts.
                override fun handleFailedUpload() {
                    activity?.runOnUiThread {
                        val message = getString(R.string.licenseupload_failure)
                        showWarning(message)
                        hideUploadDialogue()
                    }
                }
            }, cameraItem)
        } else {
            showSuccessDialog()
        }
    }

    private fun showWarning(st:String) {
        val toast = ToastHandler.getToastInstance(requireActivity(), st, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        val view = toast.view
        // Styling is applied only when the toast exposes a view, and text styling only when that
        // view has the standard message TextView.
        if (view != null) {
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0xFF000000.toInt(), 0xFF151515.toInt())
            )
            gradientDrawable.cornerRadius = 50f
            view.background = gradientDrawable

            val messageText: TextView? = view.findViewById(android.R.id.message)
            if (messageText != null) {
                messageText.textSize = 20f
                messageText.setTextColor(resources.getColor(R.color.white))
            }
        }
        toast.show()
    }

    fun hideUploadDialogue() {
        // Dismiss errors are only logged, and the field is cleared in every case, so the next
        // sendImage starts with a fresh dialog.
        uploadDialog?.let {
            try {
                it.dismiss()
            } catch (e: Exception) {
                try {
                    Timber.d("UploadDialog dismiss Exception")
                } catch (ee: Exception) {
                    Timber.d("UploadDialog Dismiss Exception")
                }
            }
            uploadDialog = null
        }
    }

    fun showSuccessDialog() {
        val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
        builder.setCancelable(true)
        builder.setMessage(R.string.licenseupload_success)
        // OK hands control to the activity's handleSuccess after closing the dialog.
        builder.setPositiveButton(R.string.licenseupload_ok) { dialog: DialogInterface, _: Int ->
            try {
                dialog.dismiss()
            } catch (e: Exception) {}
            (requireActivity() as GoToMainInterface).handleSuccess()
        }
        builder.show()
    }
}
