package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_service_req extends Message<qd_service_req, qd_service_req.Builder> {
    public static final ProtoAdapter<qd_service_req> ADAPTER = new ProtoAdapter_qd_service_req();

    private static final long serialVersionUID = 0L;

    public final String service_id;

    public final ByteString request;

    public qd_service_req(String service_id, ByteString request, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.service_id = service_id;
        this.request = request;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.service_id = service_id;
        builder.request = request;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (service_id != null) builder.append(", service_id=").append(service_id);
        if (request != null) builder.append(", request=").append(request);
        return builder.replace(0, 2, "qd_service_req{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_service_req, Builder> {
        public String service_id;

        public ByteString request;

        public Builder() {
        }

        public Builder service_id(String service_id) {
            this.service_id = service_id;
            return this;
        }

        public Builder request(ByteString request) {
            this.request = request;
            return this;
        }

        @Override
        public qd_service_req build() {
            return new qd_service_req(service_id, request, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_service_req extends ProtoAdapter<qd_service_req> {
        ProtoAdapter_qd_service_req() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_service_req.class);
        }

        @Override
        public int encodedSize(qd_service_req value) {
            return (value.service_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.service_id) : 0)
                    + (value.request != null ? ProtoAdapter.BYTES.encodedSizeWithTag(2, value.request) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_service_req value) throws IOException {
            if (value.service_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.service_id);
            if (value.request != null) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.request);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_service_req decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.service_id(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.request(ProtoAdapter.BYTES.decode(reader)); break;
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
