/*
 * Empty abstract BaseAdapter subclass that adds no members or behaviour.
 */
package com.renladex.bike.ui.adapter;

import android.widget.BaseAdapter;

public abstract class LLYListViewBaseAdapter extends BaseAdapter {
}
