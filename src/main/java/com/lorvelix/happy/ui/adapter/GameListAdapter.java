/*
 * Shows games in a list, one row per entry, with an icon, a name, the online player count and an
 * optional background image. setGames replaces the adapter's own list and refreshes the view.
 * getView binds each row through a holder kept in the row's tag and loads images with the shared
 * image loader.
 */
package com.lorvelix.happy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter {

    /**
     * The adapter owns this list; setGames copies into it, so later changes to the caller's list
     * don't show here.
     */
    private List<GameListInfo> games = new ArrayList<>();

    private Context context;

    public GameListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry one place before the position, and null for position 0; for example,
        // position 3 gives games[2].
        if (position - 1 < 0) {
            return null;
        }
        return games.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.view_game_item,null);
        }
        GameViewHolder viewHolder;
        if (view.getTag() == null) {
            viewHolder = new GameViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv_game);
            viewHolder.entryIcon = (ImageView) view.findViewById(R.id.iv_game_entry);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_game_name);
            viewHolder.onlineNum = (TextView) view.findViewById(R.id.tv_game_online_num);
            viewHolder.background = (ImageView) view.findViewById(R.id.iv_bg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GameViewHolder) view.getTag();
        }
        GameListInfo gameListInfo = games.get(position);
        // An empty background URL clears the image, so a recycled row does not keep the previous
        // game's background.
        if (!TextUtils.isEmpty(gameListInfo.item_background)) {
            ImageLoader.getInstance().displayImage(gameListInfo.item_background, viewHolder.background);
        } else {
            viewHolder.background.setImageDrawable(null);
        }
        ImageLoader.getInstance().displayImage(gameListInfo.icon,viewHolder.icon);
        viewHolder.name.setText(gameListInfo.name);
        // Joining with an empty string turns the count into text for setText.
        viewHolder.onlineNum.setText("" + gameListInfo.online_players);
        return view;
    }


    public void setGames(List<GameListInfo> list) {
        // Clearing before addAll gives a full replacement; a null list makes addAll throw after
        // the clear.
        this.games.clear();
        this.games.addAll(list);
        notifyDataSetChanged();
    }


    class GameViewHolder {
        ImageView icon;
        ImageView entryIcon;
        ImageView background;
        TextView name;
        TextView onlineNum;
    }


}
