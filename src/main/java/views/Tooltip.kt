/*
 * A vertical tooltip view that inflates its own layout and fades itself in and out. A title and a
 * message row each hide when set to null. Three icons take View visibility constants directly.
 * Orientation is locked to vertical whatever callers request.
 */
package views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.databinding.TooltipBindingBase
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager

class Tooltip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned once in init. Inflating with attachToParent true adds the layout's children
     * directly to this view.
     */
    val binding: TooltipBindingBase

    override fun getOrientation(): Int {
        return LinearLayout.VERTICAL
    }

    /**
     * The requested orientation is discarded; vertical is always applied.
     */
    override fun setOrientation(orientation: Int) {
        super.setOrientation(LinearLayout.VERTICAL)
    }

    // Animates visibility changes with a 500 ms transition on the parent.
    override fun setVisibility(visibility: Int) {
        // Skipping unchanged values avoids starting a fade that has nothing to animate.
        if (this.visibility == visibility) {
            return
        }
        val transition: Transition = Fade().apply {
            setDuration(500L)
            addTarget(this@Tooltip)
        }
        // The transition runs only when the parent is a ViewGroup; while detached the change is applied directly.
        (getParent() as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it, transition) }
        super.setVisibility(visibility)
    }

    var message: CharSequence?
        get() = binding.messageText.text
        set(value) {
            binding.messageText.text = value
            // Only null hides the row; an empty text leaves it visible.
            binding.messageText.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    var title: CharSequence?
        get() = binding.titleText.text
        set(value) {
            binding.titleText.text = value
            binding.titleText.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    /**
     * Accepts View.VISIBLE, INVISIBLE or GONE for the first icon.
     */
    var downArrowVisibility: Int
        get() = binding.firstIcon.visibility
        set(value) {
            binding.firstIcon.visibility = value
        }

    var leftArrowVisibility: Int
        get() = binding.secondIcon.visibility
        set(value) {
            binding.secondIcon.visibility = value
        }

    var rightArrowVisibility: Int
        get() = binding.thirdIcon.visibility
        set(value) {
            binding.thirdIcon.visibility = value
        }

    init {
        binding = TooltipBindingBase.inflate(
            LayoutInflater.from(context), this, true
        )

        // Goes through the overridden setter, which forces vertical regardless.
        orientation = VERTICAL
    }
}
