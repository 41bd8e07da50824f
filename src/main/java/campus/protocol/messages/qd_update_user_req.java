package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_update_user_req extends Message<qd_update_user_req, qd_update_user_req.Builder> {
    public static final ProtoAdapter<qd_update_user_req> ADAPTER = new ProtoAdapter_qd_update_user_req();

    private static final long serialVersionUID = 0L;

    public final String nickname;

    public final Integer receive_notify;

    public final Integer on_disturb;

    public final Integer start_time;

    public final Integer end_time;

    public final Integer notify_detail;

    public final Integer notify_sound;

    public final String device_token;

    public qd_update_user_req(String nickname, Integer receive_notify, Integer on_disturb, Integer start_time, Integer end_time, Integer notify_detail, Integer notify_sound, String device_token, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.nickname = nickname;
        this.receive_notify = receive_notify;
        this.on_disturb = on_disturb;
        this.start_time = start_time;
        this.end_time = end_time;
        this.notify_detail = notify_detail;
        this.notify_sound = notify_sound;
        this.device_token = device_token;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.nickname = nickname;
        builder.receive_notify = receive_notify;
        builder.on_disturb = on_disturb;
        builder.start_time = start_time;
        builder.end_time = end_time;
        builder.notify_detail = notify_detail;
        builder.notify_sound = notify_sound;
        builder.device_token = device_token;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (nickname != null) builder.append(", nickname=").append(nickname);
        if (receive_notify != null) builder.append(", receive_notify=").append(receive_notify);
        if (on_disturb != null) builder.append(", on_disturb=").append(on_disturb);
        if (start_time != null) builder.append(", start_time=").append(start_time);
        if (end_time != null) builder.append(", end_time=").append(end_time);
        if (notify_detail != null) builder.append(", notify_detail=").append(notify_detail);
        if (notify_sound != null) builder.append(", notify_sound=").append(notify_sound);
        if (device_token != null) builder.append(", device_token=").append(device_token);
        return builder.replace(0, 2, "qd_update_user_req{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_update_user_req, Builder> {
        public String nickname;

        public Integer receive_notify;

        public Integer on_disturb;

        public Integer start_time;

        public Integer end_time;

        public Integer notify_detail;

        public Integer notify_sound;

        public String device_token;

        public Builder() {
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder receive_notify(Integer receive_notify) {
            this.receive_notify = receive_notify;
            return this;
        }

        public Builder on_disturb(Integer on_disturb) {
            this.on_disturb = on_disturb;
            return this;
        }

        public Builder start_time(Integer start_time) {
            this.start_time = start_time;
            return this;
        }

        public Builder end_time(Integer end_time) {
            this.end_time = end_time;
            return this;
        }

        public Builder notify_detail(Integer notify_detail) {
            this.notify_detail = notify_detail;
            return this;
        }

        public Builder notify_sound(Integer notify_sound) {
            this.notify_sound = notify_sound;
            return this;
        }

        public Builder device_token(String device_token) {
            this.device_token = device_token;
            return this;
        }

        @Override
        public qd_update_user_req build() {
            return new qd_update_user_req(nickname, receive_notify, on_disturb, start_time, end_time, notify_detail, notify_sound, device_token, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_update_user_req extends ProtoAdapter<qd_update_user_req> {
        ProtoAdapter_qd_update_user_req() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_update_user_req.class);
        }

        @Override
        public int encodedSize(qd_update_user_req value) {
            return (value.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.nickname) : 0)
                    + (value.receive_notify != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.receive_notify) : 0)
                    + (value.on_disturb != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.on_disturb) : 0)
                    + (value.start_time != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.start_time) : 0)
                    + (value.end_time != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.end_time) : 0)
                    + (value.notify_detail != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.notify_detail) : 0)
                    + (value.notify_sound != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.notify_sound) : 0)
                    + (value.device_token != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.device_token) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_update_user_req value) throws IOException {
            if (value.nickname != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.nickname);
            if (value.receive_notify != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.receive_notify);
            if (value.on_disturb != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.on_disturb);
            if (value.start_time != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.start_time);
            if (value.end_time != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.end_time);
            if (value.notify_detail != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.notify_detail);
            if (value.notify_sound != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.notify_sound);
            if (value.device_token != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.device_token);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_update_user_req decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.nickname(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.receive_notify(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.on_disturb(ProtoAdapter.INT32.decode(reader)); break;
                    case 4: builder.start_time(ProtoAdapter.INT32.decode(reader)); break;
                    case 5: builder.end_time(ProtoAdapter.INT32.decode(reader)); break;
                    case 6: builder.notify_detail(ProtoAdapter.INT32.decode(reader)); break;
                    case 7: builder.notify_sound(ProtoAdapter.INT32.decode(reader)); break;
                    case 8: builder.device_token(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }
}
