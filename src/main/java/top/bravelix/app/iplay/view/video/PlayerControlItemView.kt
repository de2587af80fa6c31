/*
 * Inflates the item layout into this frame when constructed and, if the XML or style gives src,
 * shows that drawable in the binding's icon.
 */
package top.bravelix.app.iplay.view.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.databinding.PlayerControlItemBinding

/**
 * A player control: the icon (app:src) in R.layout.player_control_item, the whole item clickable.
 */
open class PlayerControlItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: PlayerControlItemBinding = PlayerControlItemBinding.inflate(LayoutInflater.from(context), this)

    init {
        isClickable = true
        isFocusable = true
        // Read with the constructor's defStyleAttr so a theme style can also supply src; recycle
        // must follow because TypedArrays are pooled.
        val a = context.obtainStyledAttributes(attrs, R.styleable.PlayerControlItem, defStyleAttr, 0)
        a.getDrawable(R.styleable.PlayerControlItem_src)?.let { binding.icon.setImageDrawable(it) }
        a.recycle()
    }
}
