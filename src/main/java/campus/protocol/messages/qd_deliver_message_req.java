package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_deliver_message_req extends Message<qd_deliver_message_req, qd_deliver_message_req.Builder> {
    public static final ProtoAdapter<qd_deliver_message_req> ADAPTER = new ProtoAdapter_qd_deliver_message_req();

    private static final long serialVersionUID = 0L;

    public final String receiver_jid;

    public final Integer message_type;

    public final ByteString message_body;

    public final ByteString message_extra;

    public qd_deliver_message_req(String receiver_jid, Integer message_type, ByteString message_body, ByteString message_extra, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.receiver_jid = receiver_jid;
        this.message_type = message_type;
        this.message_body = message_body;
        this.message_extra = message_extra;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.receiver_jid = receiver_jid;
        builder.message_type = message_type;
        builder.message_body = message_body;
        builder.message_extra = message_extra;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (receiver_jid != null) builder.append(", receiver_jid=").append(receiver_jid);
        if (message_type != null) builder.append(", message_type=").append(message_type);
        if (message_body != null) builder.append(", message_body=").append(message_body);
        if (message_extra != null) builder.append(", message_extra=").append(message_extra);
        return builder.replace(0, 2, "qd_deliver_message_req{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_deliver_message_req, Builder> {
        public String receiver_jid;

        public Integer message_type;

        public ByteString message_body;

        public ByteString message_extra;

        public Builder() {
        }

        public Builder receiver_jid(String receiver_jid) {
            this.receiver_jid = receiver_jid;
            return this;
        }

        public Builder message_type(Integer message_type) {
            this.message_type = message_type;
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

        @Override
        public qd_deliver_message_req build() {
            return new qd_deliver_message_req(receiver_jid, message_type, message_body, message_extra, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_deliver_message_req extends ProtoAdapter<qd_deliver_message_req> {
        ProtoAdapter_qd_deliver_message_req() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_deliver_message_req.class);
        }

        @Override
        public int encodedSize(qd_deliver_message_req value) {
            return (value.receiver_jid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.receiver_jid) : 0)
                    + (value.message_type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.message_type) : 0)
                    + (value.message_body != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.message_body) : 0)
                    + (value.message_extra != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.message_extra) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_deliver_message_req value) throws IOException {
            if (value.receiver_jid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.receiver_jid);
            if (value.message_type != null) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.message_type);
            if (value.message_body != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.message_body);
            if (value.message_extra != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.message_extra);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_deliver_message_req decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.receiver_jid(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.message_type(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.message_body(ProtoAdapter.BYTES.decode(reader)); break;
                    case 4: builder.message_extra(ProtoAdapter.BYTES.decode(reader)); break;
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
