// Stand-in for the FloatingToolbar library, which no registry serves here: a bar of buttons, one
// per item of the menu a layout names with app:floatingMenu="@menu/...", hidden at first. Once a
// FloatingActionButton is attached, tapping it hides the button and grows the bar out from the
// button's side; hide() shrinks the bar away and brings the button back. A tap on an item goes to
// onItemClick, a long press to onItemLongClick.
package com.github.rubensousa.floatingtoolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatingToolbar extends FrameLayout {

    /** Told of taps and long presses on the toolbar's items. */
    public interface ItemClickListener {
        void onItemClick(MenuItem item);

        void onItemLongClick(MenuItem item);
    }

    private static final long ANIMATION_MILLIS = 250;

    private final LinearLayout row;
    private FloatingActionButton fab;
    private ItemClickListener clickListener;
    private boolean showing;

    public FloatingToolbar(Context context) {
        this(context, null);
    }

    public FloatingToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getBackground() == null) {
            setBackgroundColor(accentColor(context));
        }
        setVisibility(INVISIBLE);
        int menuRes = menuResource(attrs);
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                addItem(menu.getItem(i));
            }
        }
    }

    /** The button that opens the toolbar: a tap on it shows the toolbar in its place. */
    public void attachFab(FloatingActionButton fab) {
        this.fab = fab;
        fab.setOnClickListener(v -> show());
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        animate().cancel();
        animate().scaleX(0f).alpha(0f).setDuration(ANIMATION_MILLIS).withEndAction(() -> {
            setVisibility(INVISIBLE);
            if (fab != null) {
                fab.show();
            }
        }).start();
    }

    /**
     * This is private here, so a tap on the attached button is the only way to open the bar; the
     * library's show() is public.
     */
    private void show() {
        if (showing) {
            return;
        }
        showing = true;
        if (fab != null) {
            fab.hide();
        }
        animate().cancel();
        setPivotX(getWidth());
        setScaleX(0f);
        setAlpha(0f);
        setVisibility(VISIBLE);
        // The bar only grows from its right edge and fades in; the library instead morphs the
        // button into the bar.
        animate().scaleX(1f).alpha(1f).setDuration(ANIMATION_MILLIS).start();
    }

    private void addItem(MenuItem item) {
        View button;
        if (item.getIcon() != null) {
            ImageButton image = new ImageButton(getContext());
            image.setImageDrawable(item.getIcon());
            image.setContentDescription(item.getTitle());
            button = image;
        } else {
            Button text = new Button(getContext());
            text.setText(item.getTitle());
            text.setTextColor(Color.WHITE);
            button = text;
        }
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setId(item.getItemId());
        button.setEnabled(item.isEnabled());
        button.setVisibility(item.isVisible() ? VISIBLE : GONE);
        button.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        });
        button.setOnLongClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemLongClick(item);
            }
            return true;
        });
        row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    // The menu named by the layout's floatingMenu attribute, looked up by name so that this view
    // needs no resources of its own; 0 when there is none.
    private static int menuResource(AttributeSet attrs) {
        // Only floatingMenu is read; the library's other attributes, such as floatingCustomView,
        // have no effect here.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("floatingMenu".equals(attrs.getAttributeName(i))) {
                    return attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        return 0;
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.DKGRAY;
    }
}
