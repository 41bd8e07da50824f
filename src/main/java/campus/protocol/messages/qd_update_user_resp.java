package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_update_user_resp extends Message<qd_update_user_resp, qd_update_user_resp.Builder> {
    public static final ProtoAdapter<qd_update_user_resp> ADAPTER = new ProtoAdapter_qd_update_user_resp();

    private static final long serialVersionUID = 0L;

    public final Integer result_code;

    public qd_update_user_resp(Integer result_code, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.result_code = result_code;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.result_code = result_code;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (result_code != null) builder.append(", result_code=").append(result_code);
        return builder.replace(0, 2, "qd_update_user_resp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_update_user_resp, Builder> {
        public Integer result_code;

        public Builder() {
        }

        public Builder result_code(Integer result_code) {
            this.result_code = result_code;
            return this;
        }

        @Override
        public qd_update_user_resp build() {
            return new qd_update_user_resp(result_code, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_update_user_resp extends ProtoAdapter<qd_update_user_resp> {
        ProtoAdapter_qd_update_user_resp() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_update_user_resp.class);
        }

        @Override
        public int encodedSize(qd_update_user_resp value) {
            return (value.result_code != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.result_code) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_update_user_resp value) throws IOException {
            if (value.result_code != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.result_code);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_update_user_resp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.result_code(ProtoAdapter.INT32.decode(reader)); break;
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
