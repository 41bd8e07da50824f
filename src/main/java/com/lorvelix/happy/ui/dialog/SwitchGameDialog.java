/*
 * A centred grid dialog that lets the user switch to a different game. The game list is read from
 * GameListManager in onCreate, which Dialog runs when the dialog is first shown. setCurrentGameId
 * marks one game's tile and excludes it from selection. Tapping any other tile opens a
 * confirmation dialog. Confirming sends the chosen game_id to the OnGameSelectedListener and
 * closes both dialogs.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.session.GameListManager;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SwitchGameDialog extends Dialog{
    private GridView gridView;
    private GameAdapter adapter;
    private List<GameListInfo> games;
    /**
     * This must be set before the grid draws. The adapter compares it with each game_id to show
     * the selection marker, and the click handler compares it to ignore taps on the current game.
     */
    private String currentGameId;
    /**
     * This holds the open confirmation dialog so its button handlers can close it; it is cleared
     * once either button is pressed.
     */
    private Dialog confirmDialog;
    private OnGameSelectedListener listener;
    public SwitchGameDialog(Context context) {
        super(context, R.style.FullScreenDialog_ScaleIn);


    }
    public void setCurrentGameId(String gameId){
        this.currentGameId = gameId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // 300 dp is converted to pixels for the window height; the width is left to
        // DialogUtils.processDialogWidth.
        getWindow().getAttributes().height = DisplayUtils.dip2px(getContext(), 300.0F);
        DialogUtils.processDialogWidth(this, getContext());
        setContentView(R.layout.layout_switch_game);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new GameAdapter();
        // The list is taken once, so games added to the manager later do not appear in an already
        // created dialog. A null list is shown as an empty grid by getCount.
        games = GameListManager.getInstance().getGameList().list;
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GameListInfo game = adapter.getGame(position);
                // A tap on the game already marked as current does nothing.
                if(!game.game_id.equals(currentGameId)){
                    confirmDialog = DialogUtils.generateDialog(
                            getContext(), "确定要切换" + game.name + "吗？", "切换", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                    // The listener must have been set through
                                    // setOnGameSelectedListener before the user confirms; a null
                                    // listener throws here. The game switch is reported before
                                    // this dialog closes.
                                    listener.onGameSelected(game.game_id);
                                    dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }
                            });
                    confirmDialog.show();
                }
            }
        });

    }

    private class ViewHolder{
        ImageView icon;
        View selectView;
    }

    private class GameAdapter extends BaseAdapter{

        @Override
        public Object getItem(int position) {
            return getGame(position);
        }

        @Override
        public int getCount() {
            return games == null ? 0 : games.size();
        }

        public GameListInfo getGame(int position){
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as ids, because the list has no separate stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Row views are recycled. A new view is inflated only when none is passed in, and its
            // child views are cached in a ViewHolder stored as the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_game,parent,false);
                vh = new ViewHolder();
                vh.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                vh.selectView = convertView.findViewById(R.id.view_select);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            GameListInfo info = getGame(position);
            if(info.game_id.equals(currentGameId))
                vh.selectView.setVisibility(View.VISIBLE);
            else
                vh.selectView.setVisibility(View.GONE);
            // The old image is cleared first so a recycled tile does not show the previous game's
            // icon while the new one loads asynchronously.
            vh.icon.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(info.icon, vh.icon);
            return convertView;
        }
    }

    public void setOnGameSelectedListener(OnGameSelectedListener listener){
        this.listener = listener;
    }

    public interface OnGameSelectedListener{
        void onGameSelected(String gameId);
    }
}
