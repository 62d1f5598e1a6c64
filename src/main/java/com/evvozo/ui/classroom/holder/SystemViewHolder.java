package com.evvozo.ui.classroom.holder;

import android.widget.TextView;

/**
 * Holds a system-message row; the type reaches BaseHolder so recycled views can be matched by row
 * type.
 */
public class SystemViewHolder extends BaseHolder {
    public TextView mSystemView;
    /**
     * Instantiates a new system view holder.
     *
     * @param type        the type
     */
    public SystemViewHolder( int type ) {
        super( type );
    }
}
