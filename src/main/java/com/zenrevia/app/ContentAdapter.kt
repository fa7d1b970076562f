/*
 * Feeds a RecyclerView of content cards from an internal list that callers either replace
 * wholesale or extend page by page. Taps go back through the onClick callback given at
 * construction. Each card shows a Coil-loaded poster, an optional new badge, a title and a meta
 * line built from the item's optional fields.
 */
package com.zenrevia.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.load

class ContentAdapter(
    private val onClick: (ContentItem) -> Unit
) : RecyclerView.Adapter<ContentAdapter.VH>() {

    private val items = mutableListOf<ContentItem>()

    /**
     * Replaces every item and redraws the whole list, which suits a new result set rather than a
     * next page.
     */
    fun submit(newItems: List<ContentItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Only the added rows are announced: with 20 items and 10 more, rows 20 to 29 are inserted. An
     * empty page returns early with no notification.
     */
    fun append(more: List<ContentItem>) {
        if (more.isEmpty()) return
        val start = items.size
        items.addAll(more)
        notifyItemRangeInserted(start, more.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_content, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position], onClick)
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val poster: ImageView = view.findViewById(R.id.poster)
        private val newBadge: TextView = view.findViewById(R.id.newBadge)
        private val title: TextView = view.findViewById(R.id.title)
        private val meta: TextView = view.findViewById(R.id.meta)

        fun bind(item: ContentItem, onClick: (ContentItem) -> Unit) {
            title.text = item.title

            poster.load(item.poster) { crossfade(true) }

            // New badge
            newBadge.visibility = if (item.isNew) View.VISIBLE else View.GONE

            // Example: year 2021, category Drama and 1500 views give "2021 · Drama · 조회 1500". A
            // null or non-positive year, an empty category or zero views drop out, and if all
            // three are missing the line is empty.
            val parts = ArrayList<String>()
            item.releaseYear?.takeIf { it > 0 }?.let { parts.add(it.toString()) }
            if (item.categoryName.isNotEmpty()) parts.add(item.categoryName)
            if (item.views > 0) parts.add("조회 ${item.views}")

            meta.text = parts.joinToString(" · ")

            // Set on every bind so a recycled view reports the item it now shows.
            itemView.setOnClickListener { onClick(item) }
        }
    }
}
