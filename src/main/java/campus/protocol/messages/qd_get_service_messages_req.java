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

public final class qd_get_service_messages_req extends Message<qd_get_service_messages_req, qd_get_service_messages_req.Builder> {
    public static final ProtoAdapter<qd_get_service_messages_req> ADAPTER = new ProtoAdapter_qd_get_service_messages_req();

    private static final long serialVersionUID = 0L;

    public final List<qd_service_envelope> service_envelopes;

    public qd_get_service_messages_req(List<qd_service_envelope> service_envelopes, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.service_envelopes = Internal.immutableCopyOf("service_envelopes", service_envelopes);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.service_envelopes = Internal.copyOf("service_envelopes", service_envelopes);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!service_envelopes.isEmpty()) builder.append(", service_envelopes=").append(service_envelopes);
        return builder.replace(0, 2, "qd_get_service_messages_req{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_get_service_messages_req, Builder> {
        public List<qd_service_envelope> service_envelopes;

        public Builder() {
            service_envelopes = Internal.newMutableList();
        }

        public Builder service_envelopes(List<qd_service_envelope> service_envelopes) {
            Internal.checkElementsNotNull(service_envelopes);
            this.service_envelopes = service_envelopes;
            return this;
        }

        @Override
        public qd_get_service_messages_req build() {
            return new qd_get_service_messages_req(service_envelopes, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_get_service_messages_req extends ProtoAdapter<qd_get_service_messages_req> {
        ProtoAdapter_qd_get_service_messages_req() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_get_service_messages_req.class);
        }

        @Override
        public int encodedSize(qd_get_service_messages_req value) {
            return qd_service_envelope.ADAPTER.asRepeated().encodedSizeWithTag(1, value.service_envelopes)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_get_service_messages_req value) throws IOException {
            qd_service_envelope.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.service_envelopes);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_get_service_messages_req decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.service_envelopes.add(qd_service_envelope.ADAPTER.decode(reader)); break;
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
