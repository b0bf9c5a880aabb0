/*
 * Bundles a RelativeLayout and a TextView as package-private fields, without methods.
 */
package com.galdebex.rowhead;

import android.widget.RelativeLayout;
import android.widget.TextView;

public   class ViewHolder {

		     RelativeLayout boxView;
		     TextView textView;

		 }
