/*
 * Edits a room's declaration using the shared single-edit screen. start passes the room id and
 * current declaration, setupViews reads the id back, and onSaveClicked sends the text as the
 * "declaration" field with the base class's callback.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.network.http.data.result.RoomInfo;

public class EditRoomSpeechActivity extends BaseSingleEditActivity {
    private int roomId;

    public static void start(Activity activity, int requestCode, RoomInfo roomInfo) {
        Intent intent = new Intent(activity, EditRoomSpeechActivity.class);
        // Stored as int so that getIntExtra below reads it back
        intent.putExtra("room_id", (int) roomInfo.room_id);
        intent.putExtra("str", roomInfo.declaration);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        return "我的包间宣言";
    }

    @Override
    protected void onSaveClicked() {
        new RoomRequest().updateRoomField(String.valueOf(roomId), "declaration",
                editText.getText().toString(),
                getCallback());
    }

    @Override
    protected void setupViews() {
        editText.setHint("请输入宣言...");
        // A missing extra leaves roomId at 0, which is then sent as the room id string "0".
        roomId = getIntent().getIntExtra("room_id", 0);
    }
}
