package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class qd_get_messages_resp extends Message<qd_get_messages_resp, qd_get_messages_resp.Builder> {
    public static final ProtoAdapter<qd_get_messages_resp> ADAPTER = new ProtoAdapter_qd_get_messages_resp();

    private static final long serialVersionUID = 0L;

    public final List<qd_message> messages;

    public final Long last_message_id;

    public qd_get_messages_resp(List<qd_message> messages, Long last_message_id, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.messages = Internal.immutableCopyOf("messages", messages);
        this.last_message_id = last_message_id;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.messages = Internal.copyOf("messages", messages);
        builder.last_message_id = last_message_id;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!messages.isEmpty()) builder.append(", messages=").append(messages);
        if (last_message_id != null) builder.append(", last_message_id=").append(last_message_id);
        return builder.replace(0, 2, "qd_get_messages_resp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_get_messages_resp, Builder> {
        public List<qd_message> messages;

        public Long last_message_id;

        public Builder() {
            messages = Internal.newMutableList();
        }

        public Builder messages(List<qd_message> messages) {
            Internal.checkElementsNotNull(messages);
            this.messages = messages;
            return this;
        }

        public Builder last_message_id(Long last_message_id) {
            this.last_message_id = last_message_id;
            return this;
        }

        @Override
        public qd_get_messages_resp build() {
            return new qd_get_messages_resp(messages, last_message_id, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_get_messages_resp extends ProtoAdapter<qd_get_messages_resp> {
        ProtoAdapter_qd_get_messages_resp() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_get_messages_resp.class);
        }

        @Override
        public int encodedSize(qd_get_messages_resp value) {
            return qd_message.ADAPTER.asRepeated().encodedSizeWithTag(2, value.messages)
                    + (value.last_message_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.last_message_id) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_get_messages_resp value) throws IOException {
            qd_message.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.messages);
            if (value.last_message_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.last_message_id);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_get_messages_resp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 2: builder.messages.add(qd_message.ADAPTER.decode(reader)); break;
                    case 3: builder.last_message_id(ProtoAdapter.UINT64.decode(reader)); break;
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
