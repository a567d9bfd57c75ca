/*
 * A radio button that unchecks itself when tapped again while checked; inside a `RadioGroup`,
 * unchecking also clears the group's selection.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class CanbeCancelRadiobutton extends AppCompatRadioButton {
    public CanbeCancelRadiobutton(Context context) {
        super(context);
    }

    public CanbeCancelRadiobutton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanbeCancelRadiobutton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 再次点击已选中的按钮时取消选中
    @Override
    public void toggle() {
        setChecked(!isChecked());
        // Clearing the group as well keeps its checked id in step, so the group does not go on
        // reporting this button as selected.
        if ((getParent() instanceof RadioGroup)&& !isChecked())
            ((RadioGroup)getParent()).clearCheck();
    }
}
