package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_get_messages_req extends Message<qd_get_messages_req, qd_get_messages_req.Builder> {
    public static final ProtoAdapter<qd_get_messages_req> ADAPTER = new ProtoAdapter_qd_get_messages_req();

    private static final long serialVersionUID = 0L;

    public final Long message_id;

    public final Integer count;

    public qd_get_messages_req(Long message_id, Integer count, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.message_id = message_id;
        this.count = count;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.message_id = message_id;
        builder.count = count;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (message_id != null) builder.append(", message_id=").append(message_id);
        if (count != null) builder.append(", count=").append(count);
        return builder.replace(0, 2, "qd_get_messages_req{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_get_messages_req, Builder> {
        public Long message_id;

        public Integer count;

        public Builder() {
        }

        public Builder message_id(Long message_id) {
            this.message_id = message_id;
            return this;
        }

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        @Override
        public qd_get_messages_req build() {
            return new qd_get_messages_req(message_id, count, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_get_messages_req extends ProtoAdapter<qd_get_messages_req> {
        ProtoAdapter_qd_get_messages_req() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_get_messages_req.class);
        }

        @Override
        public int encodedSize(qd_get_messages_req value) {
            return (value.message_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.message_id) : 0)
                    + (value.count != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.count) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_get_messages_req value) throws IOException {
            if (value.message_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.message_id);
            if (value.count != null) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.count);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_get_messages_req decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.message_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.count(ProtoAdapter.UINT32.decode(reader)); break;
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
