/*
 * Pages a fixed list of ready-made views: each page's key is the view itself, and creating or
 * destroying a page adds or removes that list entry in the container. Failures in either step are
 * logged instead of thrown.
 */
package com.lorvelix.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.util.Logger;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter
{

    private List<View> views;

    public ViewPageAdapter(List<View> views)
    {
        super();
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // Page keys are the views returned by instantiateItem, so identity identifies the page.
        return (arg0 == arg1);
    }

    @Override
    public int getCount()
    {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        try{
            // The view is looked up by position in the list, not taken from the passed object.
            container.removeView(views.get(position));
        } catch (Exception e){
            Logger.error("EmoGridViewAdapter",e.getMessage());
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        try{
            // Index 0 puts the page first among the container's children. On any exception, such
            // as a bad position or a view that already has a parent, the error is logged and null
            // is returned as the key.
            container.addView(views.get(position), 0);
            return views.get(position);
        } catch (Exception e){
            Logger.error("EmoGridViewAdapter",e.getMessage());
            return null;
        }
    }
}
