package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class gp_request extends Message<gp_request, gp_request.Builder> {
    public static final ProtoAdapter<gp_request> ADAPTER = new ProtoAdapter_gp_request();

    private static final long serialVersionUID = 0L;

    public final gp_deliver_message_req gp_deliver_message;

    public gp_request(gp_deliver_message_req gp_deliver_message, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.gp_deliver_message = gp_deliver_message;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.gp_deliver_message = gp_deliver_message;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (gp_deliver_message != null) builder.append(", gp_deliver_message=").append(gp_deliver_message);
        return builder.replace(0, 2, "gp_request{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<gp_request, Builder> {
        public gp_deliver_message_req gp_deliver_message;

        public Builder() {
        }

        public Builder gp_deliver_message(gp_deliver_message_req gp_deliver_message) {
            this.gp_deliver_message = gp_deliver_message;
            return this;
        }

        @Override
        public gp_request build() {
            return new gp_request(gp_deliver_message, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_gp_request extends ProtoAdapter<gp_request> {
        ProtoAdapter_gp_request() {
            super(FieldEncoding.LENGTH_DELIMITED, gp_request.class);
        }

        @Override
        public int encodedSize(gp_request value) {
            return (value.gp_deliver_message != null ? gp_deliver_message_req.ADAPTER.encodedSizeWithTag(11, value.gp_deliver_message) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, gp_request value) throws IOException {
            if (value.gp_deliver_message != null) gp_deliver_message_req.ADAPTER.encodeWithTag(writer, 11, value.gp_deliver_message);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public gp_request decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 11: builder.gp_deliver_message(gp_deliver_message_req.ADAPTER.decode(reader)); break;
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
