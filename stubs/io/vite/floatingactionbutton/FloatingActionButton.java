/*
 * Stand-in for the maker's own floating action button library, which no registry serves.
 * The served com.getbase.floatingactionbutton library does the work.
 */
package io.vite.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Floating action button of a FloatingActionsMenu.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton
{
    public FloatingActionButton( Context context , AttributeSet attrs )
    {
        super( context , attrs );
    }
}
