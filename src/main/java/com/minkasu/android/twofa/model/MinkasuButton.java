/*
 * Plain Button subclass. The two constructors let it be created in code or inflated from layout
 * XML with attributes.
 */
package com.minkasu.android.twofa.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MinkasuButton extends Button {

  public MinkasuButton(Context context) {
    super(context);
  }

  public MinkasuButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
