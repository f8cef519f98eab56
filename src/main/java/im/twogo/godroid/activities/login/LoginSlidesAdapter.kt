package im.twogo.godroid.activities.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import im.twogo.gomatch.R

/**
 * The slides of the login carousel: a picture and a title each.
 */
class LoginSlidesAdapter : RecyclerView.Adapter<LoginSlidesAdapter.SlideViewHolder>() {

    class SlideItem(val titleRes: Int, val drawableRes: Int)

    class SlideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<View>(R.id.loginSlideItem_imageView) as ImageView
        val titleView = view.findViewById<View>(R.id.loginSlideItem_titleView) as TextView
    }

    private var items: List<SlideItem> = emptyList()

    fun setData(items: ArrayList<SlideItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder =
        SlideViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_login_slide, parent, false))

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val item = items[position]
        holder.imageView.setImageResource(item.drawableRes)
        holder.titleView.setText(item.titleRes)
    }
}
