/*
 * Lays out scrapbook photos and videos as a three-column RecyclerView grid, where each adapter
 * position is a row list of MyImage entries. Every refresh overload passes to
 * distributePhotoOrVideoRealmModel, which appends rows in this order: an optional full-width
 * layout row, one full-width row per rowImages entry, an optional one-column layout cell, then the
 * images in a repeating pattern. getItemViewType picks the holder from the row: two entries give a
 * vertical pair, one entry with a layout id gives an inflated layout, and any other single entry
 * gives a square image. The grid reads each position's span from the first entry of its row, and
 * every tap goes to onClick with the entry's item as the view's tag.
 */
package com.melrorel.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melrorel.component.RoamingProtectionImageView
import com.melrorel.entities.realm.PhotoOrVideoRealmModel
import com.melrorel.nationalparks.R

class ScrapbookGalleryImageAdapter(private val mContext: Context, private val onClick: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_SQUARE = 0
        private const val TYPE_VERTICAL = 1
        private const val TYPE_SQUARE_VIEW = 2
    }
    /**
     * Each inner list is one adapter position: one MyImage for a single cell or layout row, or two
     * for a vertically stacked pair.
     */
    private val images = ArrayList<ArrayList<MyImage>>()

    /**
     * Every overload appends to the rows already held. A layout id of 0, or a null or empty list,
     * skips that part.
     */
    fun refresh(images: ArrayList<PhotoOrVideoRealmModel>?) {
        distributePhotoOrVideoRealmModel(0,null,0,images)
    }

    fun refresh(rowImages: ArrayList<PhotoOrVideoRealmModel>?, images: ArrayList<PhotoOrVideoRealmModel>?) {
        distributePhotoOrVideoRealmModel(0,rowImages,0,images)
    }

    fun refresh(topRowLayout: Int, rowImages: ArrayList<PhotoOrVideoRealmModel>?, cellLayout: Int, images: ArrayList<PhotoOrVideoRealmModel>?) {
        distributePhotoOrVideoRealmModel(topRowLayout,rowImages,cellLayout,images)
    }

    // Splits the images into grid rows: full-width rows first, then a repeating
    // pattern of single cells and vertical pairs of cells.
    private fun distributePhotoOrVideoRealmModel(topRowLayout: Int, rowImages: ArrayList<PhotoOrVideoRealmModel>?, cellLayout: Int, images: ArrayList<PhotoOrVideoRealmModel>?)  {
        // A layout row (topRowLayout) and each image in rowImages take the full width (span 3).
        if (topRowLayout > 0)
            this.images.add(arrayListOf(MyImage(topRowLayout,3)))

        if (!rowImages.isNullOrEmpty()) {
            rowImages.forEach {
                this.images.add(arrayListOf(MyImage(it, 3, mContext)))
            }
        }
        // specCount counts slots in the pattern. It starts at 3, or at 4 when the layout cell
        // fills the first slot, so the first images land as single span-1 cells.
        var next = ArrayList<MyImage>()
        var specCount = 3

        if (cellLayout > 0) {
            specCount = 4
            this.images.add(arrayListOf(MyImage(cellLayout,1)))
        }
        if (!images.isNullOrEmpty()) {
            // Worked example with no cellLayout. Images 1–3 become single span-1 cells. Image 4
            // (specCount 7, 7 % 6 == 1) takes span 2 and sets localCount to 15. Images 5 and 6
            // (specCount 8 and 9) form a pair, and images 7–9 are single cells. Images 10 and 11
            // (specCount 13 and 14) form a pair. Image 12 (specCount 15 == localCount) takes span
            // 2 and switches back to vertical mode. This 12-image cycle then repeats with
            // specCount 12 higher.
            var isVertical = true
            var localCount = 0
            images.forEach {
                specCount += 1
                if (isVertical) {
                    // In the three-column grid, the span-2 cell and the pair after it fill one row
                    // with the big cell on the left. The later pair and the closing span-2 cell
                    // fill a row with the big cell on the right.
                    val span = if (specCount % 6 == 1) {
                        localCount = specCount + 8
                        2
                    } else {
                        1
                    }
                    next.add(MyImage(it, span, mContext))
                    // Returning here keeps next open, so the following image joins it as the
                    // bottom half of a pair instead of closing it as a row of its own.
                    if (specCount % 6 == 2) {
                        isVertical = false
                        return@forEach
                    }
                } else {
                    // In this mode specCount stays at or below localCount, so the remainder is 0
                    // only when specCount equals localCount. That is the eighth image after the
                    // span-2 cell that set localCount.
                    val span = if (specCount % localCount == 0) {
                        isVertical = true
                        2
                    } else {
                        1
                    }
                    next.add(MyImage(it, span, mContext))
                    // At localCount - 2 the image opens the second pair, and the next image
                    // completes it.
                    if (specCount % localCount == localCount - 2) return@forEach
                }
                // Any image not held open above closes next as a row of its own.
                this.images.add(next)
                next = ArrayList()
            }
        }
        // If the images run out while a pair is still open, its lone entry becomes a single-cell
        // row.
        if (next.size > 0)
            this.images.add(next)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Replaces the recycler's layout manager with a three-column grid. Span-3 rows fill the
        // width and span-2 cells cover two columns. A pair row takes the span of its first entry,
        // which the pattern always sets to 1.
        val manager = GridLayoutManager(mContext, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return images[position][0].span
            }
        }
        recyclerView.layoutManager = manager
    }

    /**
     * Holds what one cell needs: the image and extra strings passed to loadUrl, the span, a layout
     * id for layout rows, the item used as the click tag, and the two icon ids passed to setIcons.
     */
    class MyImage() {
        var image: String = ""
        var extra: String = ""
        var span = 1
        var layout = 0
        var item: Any? = null
        var to_load_icon = 0
        var loaded_icon = 0

        constructor(image: String) : this() {
            this.image = image
        }

        constructor(image: String, span: Int, item: Any? = null) : this() {
            this.image = image
            this.span = span
            this.item = item
        }

        constructor(layout: Int, span: Int) : this() {
            this.span = span
            this.layout = layout
        }

        /**
         * The icons depend on is360 and isVideo. A flat photo gets 0 as loaded_icon.
         */
        constructor(item: PhotoOrVideoRealmModel, span: Int, mContext: Context)  : this() {
            image = item.getThumbUrl(mContext)
            extra = item.getFeatureUrl(mContext)
            this.span = span
            this.item = item
            if (item.is360()) {
                to_load_icon = if (item.isVideo) R.drawable.video_360_roaming else R.drawable.video_roaming
                loaded_icon = if (item.isVideo) R.drawable.ic_sphere_video_icon else R.drawable.ic_sphere_photo_icon
            } else {
                to_load_icon = if (item.isVideo) R.drawable.video_roaming else R.drawable.photo_roaming
                loaded_icon = if (item.isVideo) R.drawable.ic_video_icon else 0
            }
        }
    }

    class SquareImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val squareContent: View = itemView.findViewById(R.id.square_content)
        private val imageView: RoamingProtectionImageView = itemView.findViewById(R.id.gridImageview)
        private val photo360: ImageView = itemView.findViewById(R.id.photo360)

        fun bind(imgs: ArrayList<MyImage>, onClick: View.OnClickListener) {
            imageView.setIcons(imgs[0].to_load_icon,imgs[0].loaded_icon)
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            imageView.loadUrl(imgs[0].image, imgs[0].extra)

            val layoutParams = squareContent.layoutParams as ConstraintLayout.LayoutParams?
            if (layoutParams != null) {
                // A span-3 row is three times as wide as it is high. Every other cell is square,
                // whether it covers one column or two.
                layoutParams.dimensionRatio = if (imgs[0].span == 3) "H,3:1" else "H,3:3"
            }
            photo360.visibility = View.GONE
            squareContent.tag = imgs[0].item
            squareContent.setOnClickListener(onClick)
        }
    }

    class VerticalImagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val squareContentTop: View = itemView.findViewById(R.id.square_content_top)
        private val squareContentBottom: View = itemView.findViewById(R.id.square_content_bottom)
        private val imageView1: RoamingProtectionImageView = itemView.findViewById(R.id.gridImageview1)
        private val imageView2: RoamingProtectionImageView = itemView.findViewById(R.id.gridImageview2)

        /**
         * Needs at least two entries: the first fills the top half and the second fills the
         * bottom, and each half carries its own item as its tag.
         */
        fun bind(imgs: ArrayList<MyImage>, onClick: View.OnClickListener) {
            imageView1.setIcons(imgs[0].to_load_icon,imgs[0].loaded_icon)
            imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP)
            imageView1.loadUrl(imgs[0].image,imgs[0].extra)

            imageView2.setIcons(imgs[1].to_load_icon,imgs[1].loaded_icon)
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP)
            imageView2.loadUrl(imgs[1].image,imgs[1].extra)
            squareContentTop.tag = imgs[0].item
            squareContentTop.setOnClickListener(onClick)
            squareContentBottom.tag = imgs[1].item
            squareContentBottom.setOnClickListener(onClick)
        }
    }

    class SquareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val squareContent: CardView = itemView.findViewById(R.id.square_content)
        fun bind(imgs: ArrayList<MyImage>, onClick: View.OnClickListener) {
            if (imgs.size > 0) {
                val inflater = squareContent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // A rebound holder drops the layout of its earlier bind first.
                squareContent.removeAllViews()
                inflater.inflate(imgs[0].layout, squareContent, true)
                squareContent.setOnClickListener(onClick)
                // The card takes the layout's id. Its tag is the row's item, which is null for
                // layout rows.
                squareContent.id = imgs[0].layout
                squareContent.tag = imgs[0].item
            }

            val layoutParams = squareContent.layoutParams as ConstraintLayout.LayoutParams?
            if (layoutParams != null) {
                // The top layout row (span 3) gets a 3:1 ratio, and the one-column layout cell
                // (span 1) is square.
                layoutParams.dimensionRatio = if (imgs[0].span == 3) "H,3:1" else "H,3:3"
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        when (viewType) {
            TYPE_VERTICAL -> {
                val view: View = layoutInflater!!.inflate(R.layout.smart_gallery_vertical_square_images, parent, false)
                return VerticalImagesViewHolder(view)
            }
            TYPE_SQUARE_VIEW -> {
                val view: View = layoutInflater!!.inflate(R.layout.smart_gallery_image_view, parent, false)
                return SquareViewHolder(view)
            }
            else -> {
                val view: View = layoutInflater!!.inflate(R.layout.smart_gallery_image_cell, parent, false)
                return SquareImageViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val imgs = images[position]

        // These checks follow getItemViewType: a row with two entries was given a
        // VerticalImagesViewHolder, so the cast matches the holder.
        if (imgs.size > 1) {
            (holder as VerticalImagesViewHolder).bind(imgs, onClick)
        } else if (holder is SquareImageViewHolder) {
            holder.bind(imgs, onClick)
        } else if (holder is SquareViewHolder) {
            holder.bind(imgs, onClick)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Two entries mean a pair. A single entry with a layout id is a layout row or cell, and
        // any other single entry is an image cell.
        return if (images[position].size > 1) TYPE_VERTICAL else if (images[position][0].layout>0) TYPE_SQUARE_VIEW else TYPE_SQUARE
    }

    override fun getItemCount(): Int {
        return images.size
    }
}
