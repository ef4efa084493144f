/*
 * Plain TextView subclass. The two constructors let it be created in code or inflated from layout
 * XML with attributes.
 */
package com.minkasu.android.twofa.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MinkasuTextView extends TextView {

  public MinkasuTextView(Context context) {
    super(context);
  }

  public MinkasuTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
