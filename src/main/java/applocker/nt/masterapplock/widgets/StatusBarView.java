/*
 * A plain View that adds no drawing or measuring; both constructors only pass their arguments to
 * View.
 */
package applocker.nt.masterapplock.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
