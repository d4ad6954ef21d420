/*
 * Shows CameraItem cards in a RecyclerView, each with a description, an image looked up through
 * the BitmapProvider by the item's uniqueIdentifier, and a checkbox. The adapter hands its
 * BitmapProvider and click callback to every view holder it creates. bind then wires the card's
 * button so that a tap passes the bound item to that callback.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLicenseCam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elledor.mytaxidriver.R

class AutoAnyCamAdapter(val bitmapProvider: BitmapProvider,
                        val onClick: (CameraItem) -> Unit) : RecyclerView.Adapter<AutoAnyCamAdapter.CameraItemViewHolder>() {

    private var items: List<CameraItem> = emptyList()

    /**
     * Stores the caller's list by reference and redraws all rows. Later changes to that list
     * appear only after another notify.
     */
    fun setItems(cameraItems: List<CameraItem>) {
        this.items = cameraItems
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CameraItemViewHolder, position: Int) =
            holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.camera_card_item, parent, false)
        return CameraItemViewHolder(view, bitmapProvider, onClick)
    }

    class CameraItemViewHolder(itemView: View,
                               val bitmapProvider: BitmapProvider,
                               val onClick: (CameraItem) -> Unit) : RecyclerView.ViewHolder(itemView) {
        private val button: Button = itemView.findViewById(R.id.btnLicenseCamImg1)
        private val textView: TextView = itemView.findViewById(R.id.txtLicenseCamImg1)
        private val imageView: ImageView = itemView.findViewById(R.id.imgLicenseCamImg1)
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkBoxCard1)

        /**
         * Runs again each time a recycled holder shows a new item. The click listener is therefore
         * replaced on every bind so it captures the current item, not one bound earlier.
         */
        fun bind(item: CameraItem) {
            button.setOnClickListener {
                onClick(item)
            }
            textView.text = item.androidUIDescription
            // A null bitmap also clears the image view, so a recycled card never keeps the
            // previous item's picture.
            bitmapProvider.getBitmapWithName(item.uniqueIdentifier).also { bitmap ->
                imageView.setImageBitmap(bitmap)
                // The card counts as done once an image exists for it
                checkBox.isChecked = bitmap != null
            }
        }
    }
}
