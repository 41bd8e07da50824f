package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class gp_deliver_message_req extends Message<gp_deliver_message_req, gp_deliver_message_req.Builder> {
    public static final ProtoAdapter<gp_deliver_message_req> ADAPTER = new ProtoAdapter_gp_deliver_message_req();

    private static final long serialVersionUID = 0L;

    public final String refer_to;

    public final Integer message_type;

    public final ByteString message_body;

    public final ByteString message_extra;

    public final Integer gstat;

    public gp_deliver_message_req(String refer_to, Integer message_type, ByteString message_body, ByteString message_extra, Integer gstat, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.refer_to = refer_to;
        this.message_type = message_type;
        this.message_body = message_body;
        this.message_extra = message_extra;
        this.gstat = gstat;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.refer_to = refer_to;
        builder.message_type = message_type;
        builder.message_body = message_body;
        builder.message_extra = message_extra;
        builder.gstat = gstat;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (refer_to != null) builder.append(", refer_to=").append(refer_to);
        if (message_type != null) builder.append(", message_type=").append(message_type);
        if (message_body != null) builder.append(", message_body=").append(message_body);
        if (message_extra != null) builder.append(", message_extra=").append(message_extra);
        if (gstat != null) builder.append(", gstat=").append(gstat);
        return builder.replace(0, 2, "gp_deliver_message_req{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<gp_deliver_message_req, Builder> {
        public String refer_to;

        public Integer message_type;

        public ByteString message_body;

        public ByteString message_extra;

        public Integer gstat;

        public Builder() {
        }

        public Builder refer_to(String refer_to) {
            this.refer_to = refer_to;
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

        public Builder gstat(Integer gstat) {
            this.gstat = gstat;
            return this;
        }

        @Override
        public gp_deliver_message_req build() {
            return new gp_deliver_message_req(refer_to, message_type, message_body, message_extra, gstat, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_gp_deliver_message_req extends ProtoAdapter<gp_deliver_message_req> {
        ProtoAdapter_gp_deliver_message_req() {
            super(FieldEncoding.LENGTH_DELIMITED, gp_deliver_message_req.class);
        }

        @Override
        public int encodedSize(gp_deliver_message_req value) {
            return (value.refer_to != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.refer_to) : 0)
                    + (value.message_type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.message_type) : 0)
                    + (value.message_body != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.message_body) : 0)
                    + (value.message_extra != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.message_extra) : 0)
                    + (value.gstat != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.gstat) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, gp_deliver_message_req value) throws IOException {
            if (value.refer_to != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.refer_to);
            if (value.message_type != null) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.message_type);
            if (value.message_body != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.message_body);
            if (value.message_extra != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.message_extra);
            if (value.gstat != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.gstat);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public gp_deliver_message_req decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.refer_to(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.message_type(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.message_body(ProtoAdapter.BYTES.decode(reader)); break;
                    case 4: builder.message_extra(ProtoAdapter.BYTES.decode(reader)); break;
                    case 5: builder.gstat(ProtoAdapter.INT32.decode(reader)); break;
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
