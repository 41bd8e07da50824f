package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_service_resp extends Message<qd_service_resp, qd_service_resp.Builder> {
    public static final ProtoAdapter<qd_service_resp> ADAPTER = new ProtoAdapter_qd_service_resp();

    private static final long serialVersionUID = 0L;

    public final ByteString response;

    public qd_service_resp(ByteString response, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.response = response;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.response = response;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (response != null) builder.append(", response=").append(response);
        return builder.replace(0, 2, "qd_service_resp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_service_resp, Builder> {
        public ByteString response;

        public Builder() {
        }

        public Builder response(ByteString response) {
            this.response = response;
            return this;
        }

        @Override
        public qd_service_resp build() {
            return new qd_service_resp(response, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_service_resp extends ProtoAdapter<qd_service_resp> {
        ProtoAdapter_qd_service_resp() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_service_resp.class);
        }

        @Override
        public int encodedSize(qd_service_resp value) {
            return (value.response != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.response) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_service_resp value) throws IOException {
            if (value.response != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.response);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_service_resp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 3: builder.response(ProtoAdapter.BYTES.decode(reader)); break;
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
