/*
 * Supplies an action-bar item that shows an optional icon and title and opens a popup menu when
 * tapped. Callers set the title, icon and menu resource before the action view is created.
 * onCreateActionView reads the title and icon when it builds the view. The first click inflates
 * the menu resource into a popup anchored to the tapped view. Selected items are forwarded to an
 * optional listener.
 */
package com.quanovex.cloudtour2.widget;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang.StringUtils;

public class PopupMenuActionProvider extends ActionProvider implements android.view.View.OnClickListener, android.support.v7.widget.PopupMenu.OnMenuItemClickListener
{
    private Context context;
    private String title;
    /**
     * Drawable resource id; 0 means no icon and hides the image.
     */
    private int icon;
    /**
     * Menu resource id inflated into the popup; 0 leaves the popup with no items.
     */
    private int menu;
    /**
     * Created on the first click and reused afterwards, so its anchor and items are fixed from
     * then on. Calling setMenu after the first click does not change it.
     */
    PopupMenu mPopupMenu;
    private onMenuItemClickListener onMenuItemClickListener;

    public PopupMenuActionProvider(Context context)
    {
        super(context);

        this.context = context;
    }

    /**
     * Title and icon are read only here, so setters called after this view exists do not update
     * it.
     */
    @Override
    public View onCreateActionView()
    {
        //依次创建外面的容器、图标、文字
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The listener sits on the whole container, so tapping either the icon or the text opens
        // the popup.
        linearLayout.setOnClickListener(this);
        ImageView imageView = new ImageView(context);
        if (icon != 0)
        {
            imageView.setImageResource(icon);
        }
        TextView textView = new TextView(context);
        textView.setText(title);

        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        // Blank covers null, empty and whitespace-only strings, so a title of spaces hides the
        // text just like no title.
        if (StringUtils.isBlank(title))
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            textView.setVisibility(View.VISIBLE);
        }
        if (icon == 0)
        {
            imageView.setVisibility(View.GONE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
        }

        return linearLayout;
    }

    @Override
    public void onClick(View v)
    {
        this.showPopup(v);
    }

    private void showPopup(View v)
    {
        if (mPopupMenu == null)
        {
            mPopupMenu = new PopupMenu(context, v);
            mPopupMenu.setOnMenuItemClickListener(this);
            if (menu != 0)
            {
                MenuInflater menuInflater = mPopupMenu.getMenuInflater();
                menuInflater.inflate(menu, mPopupMenu.getMenu());
            }
        }

        mPopupMenu.show();

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        if (onMenuItemClickListener != null)
        {
            onMenuItemClickListener.onMenuItemClick(menuItem);
        }

        // Returns false to PopupMenu, meaning the click is reported as not handled, whether or not
        // a listener was called.
        return false;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getIcon()
    {
        return icon;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }

    public int getMenu()
    {
        return menu;
    }

    public void setMenu(int menu)
    {
        this.menu = menu;
    }

    public interface onMenuItemClickListener
    {
        public void onMenuItemClick(MenuItem menuItem);
    }

    public onMenuItemClickListener getOnMenuItemClickListener()
    {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener onMenuItemClickListener)
    {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }
}
