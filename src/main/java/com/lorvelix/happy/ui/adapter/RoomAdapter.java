/*
 * Binds a RecyclerView of rooms, one row per entry in the public rooms list. Each row shows the
 * owner's avatar, the declaration, the room id, the online count and the game's name. The game
 * name is looked up by id in the shared game list at bind time, so it reflects whatever that list
 * holds when the row is bound.
 */
package com.lorvelix.happy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.session.GameListManager;
import com.lorvelix.util.Logger;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter {


    /**
     * Callers change this list directly, and nothing here notifies the RecyclerView, so edits show
     * only after the caller calls a notify method.
     */
    public List<RoomInfo> rooms = new ArrayList<>();
    public Context context;

    public RoomAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_room_item,parent,false);
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a RoomViewHolder, so this check always
        // holds here.
        if (holder instanceof RoomViewHolder){
            RoomViewHolder viewHolder = (RoomViewHolder) holder;
            RoomInfo roomInfo = rooms.get(position);
            AvatarLoader.displayAvatar(viewHolder.avatar,roomInfo.userInfo);
            viewHolder.declaration.setText(roomInfo.declaration);
            // The room id is shown with a fixed suffix appended.
            viewHolder.roomId.setText(roomInfo.room_id+" 房");
            viewHolder.onlineNum.setText(String.valueOf(roomInfo.online_players));
            // A game id with no match clears the name view.
            GameListInfo gameListInfo = GameListManager.getInstance().findGameById(roomInfo.game_id);
            if (gameListInfo != null){
                viewHolder.gameName.setText(gameListInfo.name);
            } else {
                viewHolder.gameName.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Logs each time the RecyclerView asks for the count, which can happen many times during
        // layout.
        Logger.info("GameRoomAdapter","getItemCount======》");
        return rooms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, which gives every position the same type, so one kind of
        // holder serves all rows.
        return super.getItemViewType(position);
    }

    class RoomViewHolder extends RecyclerView.ViewHolder{

        ImageView avatar;
        TextView roomId;
        TextView declaration;
        TextView onlineNum;
        TextView gameName;

        public RoomViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            roomId = (TextView) itemView.findViewById(R.id.tv_room_id);
            declaration = (TextView) itemView.findViewById(R.id.tv_room_des);
            onlineNum = (TextView) itemView.findViewById(R.id.tv_room_num);
            gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
        }
    }
}
