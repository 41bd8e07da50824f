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

public final class qd_service_envelope extends Message<qd_service_envelope, qd_service_envelope.Builder> {
    public static final ProtoAdapter<qd_service_envelope> ADAPTER = new ProtoAdapter_qd_service_envelope();

    private static final long serialVersionUID = 0L;

    public final String refer_to;

    public final Long message_id;

    public final Integer message_offset;

    public final Long last_message_id;

    public final Integer unread_message_count;

    public final List<qd_message> messages;

    public qd_service_envelope(String refer_to, Long message_id, Integer message_offset, Long last_message_id, Integer unread_message_count, List<qd_message> messages, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.refer_to = refer_to;
        this.message_id = message_id;
        this.message_offset = message_offset;
        this.last_message_id = last_message_id;
        this.unread_message_count = unread_message_count;
        this.messages = Internal.immutableCopyOf("messages", messages);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.refer_to = refer_to;
        builder.message_id = message_id;
        builder.message_offset = message_offset;
        builder.last_message_id = last_message_id;
        builder.unread_message_count = unread_message_count;
        builder.messages = Internal.copyOf("messages", messages);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (refer_to != null) builder.append(", refer_to=").append(refer_to);
        if (message_id != null) builder.append(", message_id=").append(message_id);
        if (message_offset != null) builder.append(", message_offset=").append(message_offset);
        if (last_message_id != null) builder.append(", last_message_id=").append(last_message_id);
        if (unread_message_count != null) builder.append(", unread_message_count=").append(unread_message_count);
        if (!messages.isEmpty()) builder.append(", messages=").append(messages);
        return builder.replace(0, 2, "qd_service_envelope{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_service_envelope, Builder> {
        public String refer_to;

        public Long message_id;

        public Integer message_offset;

        public Long last_message_id;

        public Integer unread_message_count;

        public List<qd_message> messages;

        public Builder() {
            messages = Internal.newMutableList();
        }

        public Builder refer_to(String refer_to) {
            this.refer_to = refer_to;
            return this;
        }

        public Builder message_id(Long message_id) {
            this.message_id = message_id;
            return this;
        }

        public Builder message_offset(Integer message_offset) {
            this.message_offset = message_offset;
            return this;
        }

        public Builder last_message_id(Long last_message_id) {
            this.last_message_id = last_message_id;
            return this;
        }

        public Builder unread_message_count(Integer unread_message_count) {
            this.unread_message_count = unread_message_count;
            return this;
        }

        public Builder messages(List<qd_message> messages) {
            Internal.checkElementsNotNull(messages);
            this.messages = messages;
            return this;
        }

        @Override
        public qd_service_envelope build() {
            return new qd_service_envelope(refer_to, message_id, message_offset, last_message_id, unread_message_count, messages, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_service_envelope extends ProtoAdapter<qd_service_envelope> {
        ProtoAdapter_qd_service_envelope() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_service_envelope.class);
        }

        @Override
        public int encodedSize(qd_service_envelope value) {
            return (value.refer_to != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.refer_to) : 0)
                    + (value.message_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.message_id) : 0)
                    + (value.message_offset != null ? ProtoAdapter.UINT32.encodedSizeWithTag(3, value.message_offset) : 0)
                    + (value.last_message_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.last_message_id) : 0)
                    + (value.unread_message_count != null ? ProtoAdapter.UINT32.encodedSizeWithTag(5, value.unread_message_count) : 0)
                    + qd_message.ADAPTER.asRepeated().encodedSizeWithTag(6, value.messages)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_service_envelope value) throws IOException {
            if (value.refer_to != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.refer_to);
            if (value.message_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.message_id);
            if (value.message_offset != null) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.message_offset);
            if (value.last_message_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.last_message_id);
            if (value.unread_message_count != null) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.unread_message_count);
            qd_message.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.messages);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_service_envelope decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.refer_to(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.message_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.message_offset(ProtoAdapter.UINT32.decode(reader)); break;
                    case 4: builder.last_message_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 5: builder.unread_message_count(ProtoAdapter.UINT32.decode(reader)); break;
                    case 6: builder.messages.add(qd_message.ADAPTER.decode(reader)); break;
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
