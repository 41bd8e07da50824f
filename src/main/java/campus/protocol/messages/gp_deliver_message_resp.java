package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class gp_deliver_message_resp extends Message<gp_deliver_message_resp, gp_deliver_message_resp.Builder> {
    public static final ProtoAdapter<gp_deliver_message_resp> ADAPTER = new ProtoAdapter_gp_deliver_message_resp();

    private static final long serialVersionUID = 0L;

    public final Integer result_code;

    public final Long message_time;

    public gp_deliver_message_resp(Integer result_code, Long message_time, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.result_code = result_code;
        this.message_time = message_time;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.result_code = result_code;
        builder.message_time = message_time;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (result_code != null) builder.append(", result_code=").append(result_code);
        if (message_time != null) builder.append(", message_time=").append(message_time);
        return builder.replace(0, 2, "gp_deliver_message_resp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<gp_deliver_message_resp, Builder> {
        public Integer result_code;

        public Long message_time;

        public Builder() {
        }

        public Builder result_code(Integer result_code) {
            this.result_code = result_code;
            return this;
        }

        public Builder message_time(Long message_time) {
            this.message_time = message_time;
            return this;
        }

        @Override
        public gp_deliver_message_resp build() {
            return new gp_deliver_message_resp(result_code, message_time, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_gp_deliver_message_resp extends ProtoAdapter<gp_deliver_message_resp> {
        ProtoAdapter_gp_deliver_message_resp() {
            super(FieldEncoding.LENGTH_DELIMITED, gp_deliver_message_resp.class);
        }

        @Override
        public int encodedSize(gp_deliver_message_resp value) {
            return (value.result_code != null ? ProtoAdapter.UINT32.encodedSizeWithTag(1, value.result_code) : 0)
                    + (value.message_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.message_time) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, gp_deliver_message_resp value) throws IOException {
            if (value.result_code != null) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.result_code);
            if (value.message_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.message_time);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public gp_deliver_message_resp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.result_code(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.message_time(ProtoAdapter.UINT64.decode(reader)); break;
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
