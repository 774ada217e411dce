// Stand-in for TextFieldBoxes: a frame round the field from the layout, with an end icon button
// (a clear icon) laid over the field's end.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class TextFieldBoxes extends FrameLayout {
    private final ImageButton endIcon;

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        super(context, attrs);
        endIcon = new ImageButton(context);
        endIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        endIcon.setBackground(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPaddingRelative(getChildAt(i).getPaddingStart(), getChildAt(i).getPaddingTop(),
                    size, getChildAt(i).getPaddingBottom());
        }
        addView(endIcon, new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public ImageButton getEndIconImageButton() {
        return endIcon;
    }
}
