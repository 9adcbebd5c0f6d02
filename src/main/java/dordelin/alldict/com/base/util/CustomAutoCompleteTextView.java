/*
 * Adds no behaviour to the AppCompat auto-complete field. Its one constructor is the two-argument
 * form that layout inflation calls.
 */
package dordelin.alldict.com.base.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** The word input of the main screen. */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
