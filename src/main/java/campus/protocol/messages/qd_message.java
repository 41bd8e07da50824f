package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_message extends Message<qd_message, qd_message.Builder> {
    public static final ProtoAdapter<qd_message> ADAPTER = new ProtoAdapter_qd_message();

    private static final long serialVersionUID = 0L;

    public final Long message_id;

    public final Integer message_type;

    public final String sender_jid;

    public final ByteString message_body;

    public final ByteString message_extra;

    public final Long message_time;

    public qd_message(Long message_id, Integer message_type, String sender_jid, ByteString message_body, ByteString message_extra, Long message_time, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.message_id = message_id;
        this.message_type = message_type;
        this.sender_jid = sender_jid;
        this.message_body = message_body;
        this.message_extra = message_extra;
        this.message_time = message_time;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.message_id = message_id;
        builder.message_type = message_type;
        builder.sender_jid = sender_jid;
        builder.message_body = message_body;
        builder.message_extra = message_extra;
        builder.message_time = message_time;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (message_id != null) builder.append(", message_id=").append(message_id);
        if (message_type != null) builder.append(", message_type=").append(message_type);
        if (sender_jid != null) builder.append(", sender_jid=").append(sender_jid);
        if (message_body != null) builder.append(", message_body=").append(message_body);
        if (message_extra != null) builder.append(", message_extra=").append(message_extra);
        if (message_time != null) builder.append(", message_time=").append(message_time);
        return builder.replace(0, 2, "qd_message{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_message, Builder> {
        public Long message_id;

        public Integer message_type;

        public String sender_jid;

        public ByteString message_body;

        public ByteString message_extra;

        public Long message_time;

        public Builder() {
        }

        public Builder message_id(Long message_id) {
            this.message_id = message_id;
            return this;
        }

        public Builder message_type(Integer message_type) {
            this.message_type = message_type;
            return this;
        }

        public Builder sender_jid(String sender_jid) {
            this.sender_jid = sender_jid;
            return this;
        }

        public Builder message_body(ByteString message_body) {
            this.message_body = message_body;
            return this;
        }

        public Builder message_extra(ByteString message_extra) {
            this.message_extra = message_extra;
            return this;
        }

        public Builder message_time(Long message_time) {
            this.message_time = message_time;
            return this;
        }

        @Override
        public qd_message build() {
            return new qd_message(message_id, message_type, sender_jid, message_body, message_extra, message_time, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_message extends ProtoAdapter<qd_message> {
        ProtoAdapter_qd_message() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_message.class);
        }

        @Override
        public int encodedSize(qd_message value) {
            return (value.message_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.message_id) : 0)
                    + (value.message_type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.message_type) : 0)
                    + (value.sender_jid != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.sender_jid) : 0)
                    + (value.message_body != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.message_body) : 0)
                    + (value.message_extra != null ? ProtoAdapter.BYTES.encodedSizeWithTag(5, value.message_extra) : 0)
                    + (value.message_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(6, value.message_time) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_message value) throws IOException {
            if (value.message_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.message_id);
            if (value.message_type != null) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.message_type);
            if (value.sender_jid != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sender_jid);
            if (value.message_body != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.message_body);
            if (value.message_extra != null) ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.message_extra);
            if (value.message_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.message_time);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_message decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.message_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.message_type(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.sender_jid(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.message_body(ProtoAdapter.BYTES.decode(reader)); break;
                    case 5: builder.message_extra(ProtoAdapter.BYTES.decode(reader)); break;
                    case 6: builder.message_time(ProtoAdapter.UINT64.decode(reader)); break;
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
