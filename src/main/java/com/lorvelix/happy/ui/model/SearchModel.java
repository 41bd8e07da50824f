/*
 * Base for the picker models. It holds the listener and a shared UserDataClient. Implementations
 * publish matching names through onResults and report the outcome of search through onFinished,
 * and select expects one of the names published last. The shown subclasses extend the raw type, so
 * their getSelected returns Object.
 */
package com.lorvelix.happy.ui.model;

import java.util.ArrayList;

import com.lorvelix.network.http.data.UserDataClient;

public abstract class SearchModel<T> {
    public interface SearchListener{
        public void onResults(ArrayList<CharSequence> results, ArrayList<Integer> userNums);
        public void onFinished(boolean success);
    }
    protected SearchListener listener;
    protected UserDataClient requestApi = new UserDataClient();
    public void setListener(SearchListener l){
        listener=l;
    }
    public abstract void loadAll();
    public abstract void filter(CharSequence query);
    public abstract void search(CharSequence query);
    public abstract T getSelected();
    public abstract void select(CharSequence name);
}
