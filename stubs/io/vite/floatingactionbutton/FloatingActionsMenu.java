/*
 * Stand-in for the maker's own floating action button library, which no registry serves.
 * The served com.getbase.floatingactionbutton library does the work.
 */
package io.vite.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Floating action menu that hands out its own add (expand) button.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu
{
    public FloatingActionsMenu( Context context , AttributeSet attrs )
    {
        super( context , attrs );
    }

    /**
     * @return The button that expands and collapses this menu
     */
    public View getAddButton()
    {
        return findViewById( com.getbase.floatingactionbutton.R.id.fab_expand_menu_button );
    }
}
