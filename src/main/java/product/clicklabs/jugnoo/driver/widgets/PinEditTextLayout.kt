/*
 * Builds four one-digit numeric boxes inside the given group. Every edit calls the callback with
 * all digits joined and the index of the box that changed. A box that gains a digit moves focus to
 * the next box. The group must not be null, because each access uses !!.
 */
package product.clicklabs.jugnoo.driver.widgets

import android.graphics.Typeface
import android.text.*
import android.view.ViewGroup
import android.widget.EditText

class PinEditTextLayout(group: ViewGroup?, callback: (String, Int) -> Unit) {
    private val boxes = List(4) { EditText(group!!.context) }

    var typeface: Typeface
        get() = boxes[0].typeface
        set(value) = boxes.forEach { it.typeface = value }

    init {
        boxes.forEachIndexed { index, box ->
            box.filters = arrayOf(InputFilter.LengthFilter(1))
            box.inputType = InputType.TYPE_CLASS_NUMBER
            box.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // The last box has no next one, so getOrNull yields null and focus stays put.
                    if (s.isNotEmpty()) boxes.getOrNull(index + 1)?.requestFocus()
                    // For example, after digits in the first two boxes this passes "45" and index
                    // 1.
                    callback(boxes.joinToString("") { it.text }, index)
                }
            })
            box.setEms(2)
            group!!.addView(box)
        }
    }

    /**
     * Focuses the first empty box, or the last box when all four are filled.
     */
    fun requestFocus() = (boxes.firstOrNull { it.text.isEmpty() } ?: boxes.last()).requestFocus()
}
