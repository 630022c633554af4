package com.alnoza.stylebaby;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * The toolbar title: one line, cut with an ellipsis when too long.
 */
public class EditorMasterCustomTextView extends TextView {
    public EditorMasterCustomTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
