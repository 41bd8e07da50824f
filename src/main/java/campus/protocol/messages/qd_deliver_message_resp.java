package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_deliver_message_resp extends Message<qd_deliver_message_resp, qd_deliver_message_resp.Builder> {
    public static final ProtoAdapter<qd_deliver_message_resp> ADAPTER = new ProtoAdapter_qd_deliver_message_resp();

    private static final long serialVersionUID = 0L;

    public final Integer result_code;

    public final Long server_time;

    public qd_deliver_message_resp(Integer result_code, Long server_time, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.result_code = result_code;
        this.server_time = server_time;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.result_code = result_code;
        builder.server_time = server_time;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (result_code != null) builder.append(", result_code=").append(result_code);
        if (server_time != null) builder.append(", server_time=").append(server_time);
        return builder.replace(0, 2, "qd_deliver_message_resp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_deliver_message_resp, Builder> {
        public Integer result_code;

        public Long server_time;

        public Builder() {
        }

        public Builder result_code(Integer result_code) {
            this.result_code = result_code;
            return this;
        }

        public Builder server_time(Long server_time) {
            this.server_time = server_time;
            return this;
        }

        @Override
        public qd_deliver_message_resp build() {
            return new qd_deliver_message_resp(result_code, server_time, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_deliver_message_resp extends ProtoAdapter<qd_deliver_message_resp> {
        ProtoAdapter_qd_deliver_message_resp() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_deliver_message_resp.class);
        }

        @Override
        public int encodedSize(qd_deliver_message_resp value) {
            return (value.result_code != null ? ProtoAdapter.UINT32.encodedSizeWithTag(1, value.result_code) : 0)
                    + (value.server_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.server_time) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_deliver_message_resp value) throws IOException {
            if (value.result_code != null) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.result_code);
            if (value.server_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.server_time);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_deliver_message_resp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.result_code(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.server_time(ProtoAdapter.UINT64.decode(reader)); break;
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
